/*
 * Shows one branching adventure dialogue as a scrolling chat. The dialogue id arrives through the
 * fragment arguments, and onCreate resolves it against the activity-scoped GameViewModel.
 * onViewCreated themes the screen, picks the header NPC and shows the first node. showCurrentNode
 * appends a bubble, records the text for TTS and offers either choice buttons for player nodes or
 * the Next button; both paths move currentNodeId by nextNodeId or to the following node in list
 * order. When no node remains, or the dialogue id is unknown, control returns to the game through
 * viewModel.showNextTrigger.
 */
package com.example.pfadfinderplus.ui.game

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.example.pfadfinderplus.R
import com.example.pfadfinderplus.data.OfflineManager
import com.example.pfadfinderplus.data.model.DialogChoice
import com.example.pfadfinderplus.data.model.DialogNode
import com.example.pfadfinderplus.data.model.Dialogue
import com.example.pfadfinderplus.data.model.Npc
import com.example.pfadfinderplus.databinding.FragmentConversationBinding

class ConversationFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; outside that window the binding getter
     * throws through !!.
     */
    private var _binding: FragmentConversationBinding? = null
    private val binding get() = _binding!!
    /**
     * Shared with the host activity, so the adventure, the player names and the next-trigger
     * callback belong to the game, not to this fragment.
     */
    private val viewModel: GameViewModel by activityViewModels()
    /**
     * Both are created in onViewCreated; being lateinit, nothing may touch them before then.
     */
    private lateinit var tts: TtsPlayer
    private lateinit var offline: OfflineManager

    private var currentDialogue: Dialogue? = null
    /**
     * Id of the node on screen; showCurrentNode and both advance paths read and move it, and an id
     * that matches no node ends the dialogue.
     */
    private var currentNodeId: String? = null
    private var bubbleCount = 0  // zählt nur NPC/Player-Bubbles für un/gerade Seiten
    /**
     * Header NPC chosen once in onViewCreated; last fallback when a node names no NPC of its own.
     */
    private var dialogueNpc: Npc? = null
    private var ttsLastRaw = ""   // TTS-Text OHNE Sprechername
    private var ttsLastDisplay = ""  // Text MIT Sprechername

    /**
     * Lazy, so the key freezes on first read: it must first be read after onCreate has set
     * currentDialogue, or a null dialogue yields "chat" for the fragment's whole life. Lowercasing
     * and trimming here lets themeForStyle and createBubble match plain lowercase keys.
     */
    private val dialogStyleKey: String by lazy {
        currentDialogue?.effectiveStyle()?.lowercase()?.trim() ?: "chat"
    }

    /**
     * Per-style colours and flags read by applyStyleTheme and createBubble; documentMode switches
     * bubbles to flat rounded rectangles with a highlighted speaker label and larger text.
     */
    private data class StyleTheme(
        val rootBg: Int = 0xFF0F0F1E.toInt(),
        val headerBg: Int = 0xFF1A1A2E.toInt(),
        val bannerText: String = "",
        val bannerBg: Int = 0xFF1A1A2E.toInt(),
        val bannerTextColor: Int = 0xFFFFFFFF.toInt(),
        val npcBubbleBg: Int = 0xFF1E2A4A.toInt(),
        val playerBubbleBg: Int = 0xFF2A1E4A.toInt(),
        val narratorBubbleBg: Int = 0xFF1A2A1A.toInt(),
        val textColor: Int = 0xFFFFFFFF.toInt(),
        val showHeader: Boolean = true,
        val documentMode: Boolean = false,
        // Typeface.MONOSPACE.style is 0 like the normal style, so -1 stands for the normal font.
        val typeface: Int = -1,
    )

    /**
     * Lazy like dialogStyleKey and derived from it, so header, banner and every bubble share one
     * theme.
     */
    private val styleTheme: StyleTheme by lazy { themeForStyle(dialogStyleKey) }

    /**
     * Several aliases map to one theme, e.g. "funkgerät" and "radio" both give the walkie look;
     * any other key, "chat" included, gets the default StyleTheme.
     */
    private fun themeForStyle(style: String) = when (style) {
        "letter", "alterbrief" -> StyleTheme(
            rootBg         = 0xFF1A1008.toInt(),
            headerBg       = 0xFF2D1C0B.toInt(),
            bannerText     = "📜  Letter",
            bannerBg       = 0xFF3D2B1A.toInt(),
            bannerTextColor = 0xFFE8D5B0.toInt(),
            npcBubbleBg    = 0xFF3D2B1A.toInt(),
            playerBubbleBg = 0xFF2D4A1A.toInt(),
            narratorBubbleBg = 0xFF2A1C0A.toInt(),
            textColor      = 0xFFE8D5B0.toInt(),
            showHeader     = false,
            documentMode   = true,
        )

        "comic" -> StyleTheme(
            rootBg         = 0xFFFFF8DC.toInt(),
            headerBg       = 0xFFFFD700.toInt(),
            bannerText     = "",
            npcBubbleBg    = 0xFFFFFFFF.toInt(),
            playerBubbleBg = 0xFFE8F4FF.toInt(),
            narratorBubbleBg = 0xFFFFF0C0.toInt(),
            textColor      = 0xFF1A1A1A.toInt(),
            typeface       = Typeface.BOLD,
        )

        "walkie", "funkgerät", "radio" -> StyleTheme(
            rootBg         = 0xFF000000.toInt(),
            headerBg       = 0xFF001200.toInt(),
            bannerText     = "📻  FUNKGERÄT",
            bannerBg       = 0xFF002200.toInt(),
            bannerTextColor = 0xFF00FF41.toInt(),
            npcBubbleBg    = 0xFF001800.toInt(),
            playerBubbleBg = 0xFF002800.toInt(),
            narratorBubbleBg = 0xFF001200.toInt(),
            textColor      = 0xFF00FF41.toInt(),
            showHeader     = false,
            documentMode   = true,
            typeface       = Typeface.MONOSPACE.style,
        )

        "box", "abenteuerbox" -> StyleTheme(
            rootBg           = 0xFF12082A.toInt(),
            headerBg         = 0xFF1E0F3A.toInt(),
            bannerText       = "🗺️  Abenteuerbox",
            bannerBg         = 0xFF2D1060.toInt(),
            bannerTextColor  = 0xFFE0D0FF.toInt(),
            npcBubbleBg      = 0xFF2D1060.toInt(),
            playerBubbleBg   = 0xFF1A2060.toInt(),
            narratorBubbleBg = 0xFF200A3A.toInt(),
            textColor        = 0xFFE0D0FF.toInt(),
        )

        "mission" -> StyleTheme(
            rootBg           = 0xFF050F05.toInt(),
            headerBg         = 0xFF0A1A0A.toInt(),
            bannerText       = "📋  MISSION",
            bannerBg         = 0xFF0A2A0A.toInt(),
            bannerTextColor  = 0xFF80FF80.toInt(),   // phosphor green
            npcBubbleBg      = 0xFF0A2A0A.toInt(),
            playerBubbleBg   = 0xFF102510.toInt(),
            narratorBubbleBg = 0xFF071507.toInt(),
            textColor        = 0xFF80FF80.toInt(),
            documentMode     = true,
            typeface         = Typeface.MONOSPACE.style,
        )

        else -> StyleTheme()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dlgId = arguments?.getString(ARG_DIALOGUE_ID)
        // The lookup needs the adventure already loaded in the view model; a missing or unknown id
        // leaves currentDialogue null, which onViewCreated handles.
        currentDialogue = viewModel.currentAdventure()?.dialogues?.find { it.id == dlgId }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, saved: Bundle?): View {
        _binding = FragmentConversationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        offline = OfflineManager(requireContext())
        // TtsPlayer gets the view lifecycle scope and the offline manager; its playing callback
        // flips the button label between stop and speaker icons.
        tts = TtsPlayer(requireContext(), viewLifecycleOwner.lifecycleScope, viewModel.currentGwrCode, offline) { playing ->
            binding.btnTts.text = if (playing) "⏹" else "🔊"
        }
        val dlg = currentDialogue
        // Without a dialogue the screen stays unthemed and empty: a toast shows at most the first
        // 8 characters of the id and the game moves on at once.
        if (dlg == null) {
            val dlgId = arguments?.getString(ARG_DIALOGUE_ID) ?: "?"
            viewModel.showToast("⚠️ Dialog '${dlgId.take(8)}' nicht gefunden!")
            viewModel.showNextTrigger()
            return
        }

        // Apply style theme colors at runtime
        applyStyleTheme(dlg)

        // Find NPC via the explicit npcId, otherwise by scanning the nodes
        val adv = viewModel.currentAdventure()
        val npcs = adv?.npcs
        val explicitNpcId = dlg.npcId?.takeIf { it.isNotBlank() }
        // An explicit non-blank npcId wins; otherwise no NPC id equals null, so the search falls
        // through to the first NPC in the adventure's list that some speaking node names by npcId.
        // Nodes whose speaker is "player", "narrator" or absent are skipped, e.g. a narrator node
        // with npcId "n1" does not make n1 the header NPC.
        val npc = npcs?.find { it.id == explicitNpcId }
            ?: npcs?.firstOrNull { n ->
                dlg.nodes?.any { nd ->
                    val sp = nd.speaker?.lowercase()
                    val isNpc = sp !in listOf("player", "narrator", null)
                    isNpc && nd.npcId?.takeIf { it.isNotBlank() } == n.id
                } == true
            }
        dialogueNpc = npc

        // Avatar display (image URL or emoji/initials)
        loadHeaderAvatar(npc)

        // With no NPC, title and subtitle both show the style label.
        binding.dlgName.text = npc?.name ?: styleLabel(dlg.effectiveStyle())
        binding.dlgSub.text  = styleLabel(dlg.effectiveStyle())
        // If this id matches no node, showCurrentNode ends the dialogue immediately.
        currentNodeId = dlg.firstNodeId()

        binding.btnTts.setOnClickListener {
            // Nothing is spoken before a node has set the text; the raw text without speaker name
            // is passed as well, falling back to the display text when the node text is blank.
            if (ttsLastDisplay.isBlank()) return@setOnClickListener
            tts.toggle(ttsLastDisplay, ttsLastRaw.ifBlank { ttsLastDisplay })
        }
        binding.btnDlgNext.setOnClickListener { advanceDialog() }

        showCurrentNode()
    }

    /**
     * The header avatar loads a non-blank avatarUrl directly, cropped to a circle, with bg_avatar
     * while loading and on error. Otherwise it shows the emoji or the first two letters
     * upper-cased, e.g. "Ranger" gives "RA", or a generic figure without an NPC.
     */
    private fun loadHeaderAvatar(npc: Npc?) {
        val url = npc?.avatarUrl?.takeIf { it.isNotBlank() }
        if (url != null) {
            binding.dlgAvatarImage.visibility = View.VISIBLE
            binding.dlgAvatar.visibility       = View.GONE
            Glide.with(this)
                .load(url)
                .circleCrop()
                .placeholder(R.drawable.bg_avatar)
                .error(R.drawable.bg_avatar)
                .into(binding.dlgAvatarImage)
        } else {
            binding.dlgAvatarImage.visibility = View.GONE
            binding.dlgAvatar.visibility      = View.VISIBLE
            binding.dlgAvatar.text = when {
                !npc?.emoji.isNullOrBlank() -> npc!!.emoji
                npc != null -> npc.name.take(2).uppercase()
                else -> "👤"
            }
        }
    }

    /**
     * Unknown styles are shown as written with the first character upper-cased, e.g. "forest"
     * becomes "Forest".
     */
    private fun styleLabel(style: String) = when (style.lowercase().trim()) {
        "chat"                -> "💬 Chat"
        "letter", "alterbrief" -> "📜 Letter"
        "comic"               -> "💬 Comic"
        "walkie", "funkgerät", "radio" -> "📻 Funkgerät"
        "box", "abenteuerbox" -> "🗺️ Abenteuerbox"
        "mission"             -> "📋 Mission"
        else                  -> style.take(1).uppercase() + style.drop(1)
    }

    /**
     * Called once from onViewCreated: the header is only ever hidden and the banner only ever
     * shown here, so a theme without banner text leaves the banner as the layout defines it.
     */
    private fun applyStyleTheme(dlg: Dialogue) {
        val t = styleTheme

        binding.root.setBackgroundColor(t.rootBg)
        binding.dlgHeader.setBackgroundColor(t.headerBg)
        // The footer shares the header colour.
        binding.dlgFooter.setBackgroundColor(t.headerBg)

        if (!t.showHeader) binding.dlgHeader.visibility = View.GONE

        if (t.bannerText.isNotEmpty()) {
            binding.dlgStyleBanner.apply {
                visibility = View.VISIBLE
                text = t.bannerText
                setBackgroundColor(t.bannerBg)
                setTextColor(t.bannerTextColor)
            }
        }
    }

    /**
     * Linear search by id on every call; null when currentNodeId matches no node.
     */
    private fun currentNode(): DialogNode? =
        currentDialogue?.nodes?.find { it.id == currentNodeId }

    private fun showCurrentNode() {
        // A node id that matches nothing hands control back to the game.
        val node = currentNode() ?: run { viewModel.showNextTrigger(); return }
        val adv = viewModel.currentAdventure()
        // Only the first player's name is used, both for the {playerName} placeholder and for
        // player labels; "Spieler" when the list is empty.
        val playerName = viewModel.playerNames.firstOrNull() ?: "Spieler"
        val rawText = node.text ?: ""
        val displayText = rawText.replace("{playerName}", playerName)

        // Speaker matching ignores case and surrounding whitespace; a missing or blank speaker
        // counts as narrator.
        val sp = node.speaker?.lowercase()?.trim()
        // Robust: Narrator / Erzähler / mehrere Schreibweisen in einer Menge
        val isNarrSpeaker = sp.isNullOrEmpty() ||
            setOf("narrator", "erzähler", "erzaehler", "narr")
                .contains(sp)

        // Versuche NPC zuerst über Speaker-Name/-ID zu finden, dann über node.npcId
        val npcs = adv?.npcs
        // The speaker may be an NPC name or id, e.g. speaker "Ranger" matches an NPC named
        // "ranger" once both are lowercased and trimmed; narrator and player speakers never match.
        val npcBySpeaker = npcs?.find { npc ->
            sp != null && !isNarrSpeaker && sp != "player" && sp != "spieler" &&
            (npc.name.lowercase().trim() == sp || npc.id.lowercase().trim() == sp)
        }
        val npcByField = npcs?.find { it.id == node.npcId?.takeIf { it.isNotBlank() } }
        // Resolution order: speaker match, then the node's npcId, then the dialogue's npcId, then
        // the header NPC from onViewCreated.
        val nodeNpc = npcBySpeaker
            ?: npcByField
            ?: npcs?.find { it.id == currentDialogue?.npcId?.takeIf { it.isNotBlank() } }
            ?: dialogueNpc

        // Example: a narrator node "Es wird dunkel." gives "Erzähler: Es wird dunkel."; an
        // unresolved NPC or one with a blank name is spoken as "NPC", and blank text leaves only
        // the name.
        ttsLastDisplay = run {
            val name = if (isNarrSpeaker) "Erzähler"
                       else if (sp == "player" || sp == "spieler") playerName
                       else nodeNpc?.name?.takeIf { it.isNotBlank() } ?: "NPC"
            if (displayText.isNotBlank()) "$name: $displayText" else name
        }
        // The raw text still holds the {playerName} placeholder unreplaced.
        ttsLastRaw     = rawText

        // Player nodes: the text is only announced via TTS, not added as a chat bubble.
        // The player's actual choice text is added instead once an option is tapped.
        val isPlayerNode = sp == "player" || sp == "spieler"
        // Scrolling is posted so that it runs after the new bubble has been laid out.
        if (displayText.isNotBlank() && !isPlayerNode) {
            binding.chatList.addView(createBubble(sp, isNarrSpeaker, nodeNpc, displayText, playerName))
            binding.chatScroll.post { binding.chatScroll.fullScroll(View.FOCUS_DOWN) }
        }

        // Buttons from the previous node are cleared on every node, including non-player ones.
        binding.chatChoices.removeAllViews()

        // If a player node has no explicit choices but has text, use that text as a single
        // choice that advances to nextNodeId (or next sequential node).
        val rawChoices = node.choices
        // Example: a player node with text "Ja!" and no choices becomes one button "Ja!" leading
        // to nextNodeId, or to the following node when that is null.
        val choices = if (isPlayerNode && rawChoices.isNullOrEmpty() && displayText.isNotBlank()) {
            listOf(DialogChoice(displayText, node.nextNodeId))
        } else rawChoices

        // Choices are only honoured on player nodes; choices on any other node are ignored and the
        // Next button shows instead.
        if (!choices.isNullOrEmpty() && isPlayerNode) {
            binding.chatScroll.post { binding.chatScroll.fullScroll(View.FOCUS_DOWN) }
            // Next is hidden while buttons show, so the player must pick; advanceDialog also
            // refuses player nodes with explicit choices.
            binding.btnDlgNext.visibility = View.GONE
            binding.chatChoices.visibility = View.VISIBLE
            choices.forEach { choice ->
                val btn = TextView(requireContext()).apply {
                    text = choice.text
                    setPadding(16.dp, 12.dp, 16.dp, 12.dp)
                    setTextColor(0xFFFFFFFF.toInt())
                    background = resources.getDrawable(R.drawable.bg_choice_btn, null)
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { bottomMargin = 8.dp }
                    // Tapping stops speech, swaps the buttons back for Next and echoes the chosen
                    // text as a player bubble before moving on, so the echo lands above whatever
                    // the next node adds.
                    setOnClickListener {
                        tts.stop()
                        val nextId = choice.nextNodeId
                        binding.chatChoices.visibility = View.GONE
                        binding.btnDlgNext.visibility = View.VISIBLE
                        // Add the player's ACTUAL choice text as a chat bubble
                        val chosenText = choice.text
                        if (chosenText.isNotBlank()) {
                            binding.chatList.addView(
                                createBubble("player", false, null, chosenText, playerName)
                            )
                            binding.chatScroll.post { binding.chatScroll.fullScroll(View.FOCUS_DOWN) }
                        }
                        if (nextId != null) {
                            currentNodeId = nextId
                            showCurrentNode()
                        } else {
                            // Without nextNodeId the dialogue continues with the node after the
                            // current one in list order, e.g. nodes [a, b, c] with b current goes
                            // to c; from c there is none and the game continues.
                            val idx = currentDialogue?.nodes?.indexOfFirst { it.id == currentNodeId } ?: -1
                            val next = currentDialogue?.nodes?.getOrNull(idx + 1)
                            if (next != null) { currentNodeId = next.id; showCurrentNode() }
                            else viewModel.showNextTrigger()
                        }
                    }
                }
                binding.chatChoices.addView(btn)
            }
        } else {
            // Nodes without offered choices advance only through Next.
            binding.btnDlgNext.visibility = View.VISIBLE
            binding.chatChoices.visibility = View.GONE
        }
    }

    /**
     * The Next handler stops speech, then follows nextNodeId or else the following node in list
     * order, the same rule the choice buttons use; it ends the dialogue when neither exists.
     */
    private fun advanceDialog() {
        tts.stop()
        val dlg = currentDialogue ?: return
        val node = currentNode() ?: run { viewModel.showNextTrigger(); return }
        val nodeSp = node.speaker?.lowercase()?.trim()
        // A player node with explicit choices must be answered by a button, so Next does nothing
        // there.
        if (!node.choices.isNullOrEmpty() && (nodeSp == "player" || nodeSp == "spieler")) return
        if (node.nextNodeId == null) {
            // The id was just found by currentNode, so the index points at the first node with
            // that id.
            val idx = dlg.nodes?.indexOfFirst { it.id == currentNodeId } ?: -1
            val next = dlg.nodes?.getOrNull(idx + 1)
            if (next != null) { currentNodeId = next.id; showCurrentNode() }
            else viewModel.showNextTrigger()
        } else {
            currentNodeId = node.nextNodeId
            showCurrentNode()
        }
    }

    /**
     * Builds one chat entry: narrator bubbles span the full width, while NPC and player bubbles
     * alternate sides with an avatar beside them. speakerLc must already be lowercased and
     * trimmed, as showCurrentNode passes it.
     */
    private fun createBubble(
        speakerLc: String?,
        isNarr: Boolean,
        npc: Npc?,
        text: String,
        playerName: String,
    ): View {
        val t = styleTheme
        val isPlayer = speakerLc == "player" || speakerLc == "spieler"

        // The label becomes the first line of the bubble text and is never null; unresolved
        // speakers read "NPC".
        val label: String? = when {
            isNarr -> "✦ Erzähler"
            isPlayer -> playerName
            npc != null -> npc.name
            else -> "NPC"
        }
        // The player check comes first, so it wins over isNarr.
        val bgColor = when {
            isPlayer -> t.playerBubbleBg
            isNarr   -> t.narratorBubbleBg
            else     -> t.npcBubbleBg
        }
        // The span offsets below rely on the label starting at index 0 of this text.
        val fullText = "$label\n$text"

        // Drawable bubbles for the chat style, plain rounded rectangles otherwise
        val bubbleBg: Drawable = if (dialogStyleKey == "chat" && !t.documentMode) {
            // Only the plain "chat" key uses the bubble drawables; unknown keys also get the
            // default theme but fall to flat rounded rectangles, because their key is not "chat".
            resources.getDrawable(
                when { isPlayer -> R.drawable.bg_bubble_player; isNarr -> R.drawable.bg_bubble_narrator; else -> R.drawable.bg_bubble_npc },
                null
            )
        } else {
            // 8dp corners, filled with the role colour from the theme.
            GradientDrawable().apply { setColor(bgColor); cornerRadius = 8.dp.toFloat() }
        }

        val bubble = TextView(requireContext()).apply {
            // In document mode the speaker label is bolded, shrunk to 82% and recoloured; narrator
            // bubbles keep plain text.
            if (t.documentMode && !isNarr && !label.isNullOrBlank()) {
                val sp = SpannableString(fullText)
                sp.setSpan(StyleSpan(Typeface.BOLD), 0, label!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sp.setSpan(RelativeSizeSpan(0.82f), 0, label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sp.setSpan(ForegroundColorSpan(0xFFD4A847.toInt()), 0, label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setText(sp)
            } else {
                setText(fullText)
            }
            setTextColor(t.textColor)
            // -1 matches neither branch, so the default theme keeps the TextView's normal face.
            if (t.typeface == Typeface.MONOSPACE.style) typeface = Typeface.MONOSPACE
            else if (t.typeface == Typeface.BOLD) setTypeface(null, Typeface.BOLD)
            setPadding(16.dp, 12.dp, 16.dp, 12.dp)
            // Size is in sp.
            this.textSize = if (t.documentMode) 15f else 14f
            background = bubbleBg
        }

        // Narrator bubbles skip the side alternation and the avatar.
        if (isNarr) {
            return bubble.apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = 8.dp }
            }
        }

        // Sides follow bubble order, not speaker: the 1st, 3rd, … counted bubble sits left and the
        // 2nd, 4th, … sits right, so two NPC lines in a row put the second one on the player's
        // usual side.
        bubbleCount++
        val isRight = (bubbleCount % 2 == 0)
        // Players get the first letter of their name as the avatar; a non-player bubble without an
        // NPC falls back to "?".
        val initials = if (isPlayer) playerName.take(1).uppercase() else null
        val avatar = createAvatarView(if (!isPlayer) npc else null, 36, initials)

        return if (isRight) {
            LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.END or android.view.Gravity.TOP
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = 8.dp }
                // Zero width with weight 1 lets the bubble fill the rest of the row, kept 48dp
                // from the far edge, with the avatar at the outer end.
                bubble.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    weight = 1f
                    marginStart = 48.dp
                    marginEnd = 8.dp
                }
                addView(bubble)
                addView(avatar)
            }
        } else {
            LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.START or android.view.Gravity.TOP
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = 8.dp }
                // Mirror image of the right side: the avatar comes first at the start edge.
                addView(avatar)
                bubble.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    weight = 1f
                    marginStart = 8.dp
                    marginEnd = 48.dp
                }
                addView(bubble)
            }
        }
    }

    /**
     * Unlike the header avatar, this one prefers the offline copy: a non-null result from
     * offline.localUriForUrl is loaded instead of the URL. The text fallback uses the emoji, else
     * the first letter of the NPC name, else fallbackText, else "?".
     */
    private fun createAvatarView(npc: Npc?, sizeDp: Int, fallbackText: String? = null): View {
        val sizePx = sizeDp.dp
        val rawUrl = npc?.avatarUrl?.takeIf { it.isNotBlank() }

        return if (rawUrl != null) {
            // Prefer the offline copy of the avatar if one exists
            val loadTarget: Any = offline.localUriForUrl(rawUrl) ?: rawUrl
            ImageView(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(sizePx, sizePx)
                scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(this@ConversationFragment)
                    .load(loadTarget)
                    .circleCrop()
                    .placeholder(R.drawable.bg_avatar)
                    .error(R.drawable.bg_avatar)
                    .into(this)
            }
        } else {
            TextView(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(sizePx, sizePx)
                gravity = android.view.Gravity.CENTER
                text = when {
                    !npc?.emoji.isNullOrBlank() -> npc!!.emoji
                    npc != null -> npc.name.take(1).uppercase()
                    else -> fallbackText ?: "?"
                }
                // Text scales with the box, e.g. 36dp gives 14.4sp.
                textSize = sizeDp * 0.4f
                setTextColor(0xFFFFFFFF.toInt())
                background = resources.getDrawable(R.drawable.bg_avatar, null)
            }
        }
    }

    /**
     * Converts dp to pixels and truncates, e.g. 16 at density 2.625 is 42.0, giving 42, and 36 is
     * 94.5, giving 94.
     */
    private val Int.dp get() = (this * resources.displayMetrics.density).toInt()

    /**
     * TTS is released while the binding still exists; the binding is dropped after super so no
     * view reference outlives the view.
     */
    override fun onDestroyView() {
        tts.release()
        super.onDestroyView()
        _binding = null
    }

    companion object {
        private const val ARG_DIALOGUE_ID = "dialogue_id"
        /**
         * The only way the dialogue id reaches onCreate; fragment arguments survive recreation.
         */
        fun newInstance(dialogueId: String) = ConversationFragment().apply {
            arguments = Bundle().apply { putString(ARG_DIALOGUE_ID, dialogueId) }
        }
    }
}

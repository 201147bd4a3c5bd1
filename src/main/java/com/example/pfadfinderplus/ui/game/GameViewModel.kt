package com.example.pfadfinderplus.ui.game

import android.app.Application
import android.location.Location

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.example.pfadfinderplus.data.AdventureRepository
import com.example.pfadfinderplus.data.GameSaveManager
import com.example.pfadfinderplus.data.model.Adventure
import com.example.pfadfinderplus.data.model.Dialogue
import com.example.pfadfinderplus.data.model.Task
import com.example.pfadfinderplus.data.model.Zone

// ════════════════════════════════════════════════════════════════════════════
// GAME VIEW MODEL
// ════════════════════════════════════════════════════════════════════════════

class GameViewModel(app: Application) : AndroidViewModel(app) {

    private val repo        = AdventureRepository(app)
    private val saveManager = GameSaveManager(app)

    // ── Model ────────────────────────────────────────────────────────────────
    private val _adventure = MutableLiveData<Adventure?>()
    val adventure: LiveData<Adventure?> = _adventure

    // ── Navigation ───────────────────────────────────────────────────────────
    private val _screen = MutableLiveData<GameScreen>(GameScreen.Team)
    val screen: LiveData<GameScreen> = _screen

    // ── GPS ──────────────────────────────────────────────────────────────────
    private val _playerLocation = MutableLiveData<Location?>()
    val playerLocation: LiveData<Location?> = _playerLocation

    // ── Toast / UI events ────────────────────────────────────────────────────
    private val _toastMessage = MutableLiveData<String?>()
    val toastMessage: LiveData<String?> = _toastMessage

    // ── Auto-save feedback ───────────────────────────────────────────────────
    private val _saveEvent = MutableLiveData<SaveEvent?>()
    val saveEvent: LiveData<SaveEvent?> = _saveEvent

    // ── Benötigten Gegenstand bestätigen ─────────────────────────────────────
    /** Feuert wenn eine Zone betreten wurde die ein benötigtes Item hat.
     *  Enthält (zone, itemName) — null = kein ausstehendes Dialog */
    private val _pendingItemConfirm = MutableLiveData<Pair<Zone, String>?>()
    val pendingItemConfirm: LiveData<Pair<Zone, String>?> = _pendingItemConfirm

    fun confirmItemUse() {
        // The pending pair is cleared before triggering so the dialog cannot be confirmed twice.
        val (zone, _) = _pendingItemConfirm.value ?: return
        _pendingItemConfirm.value = null
        // Nur jetzt markieren — erst nach OK des Benutzers
        usedZoneItemIds.add(zone.id)
        saveProgress()
        triggerZone(zone)
    }

    fun cancelItemUse() {
        _pendingItemConfirm.value = null
        // zoneTriggered zurücksetzen damit Zone erneut betreten werden kann
        zoneTriggered = false
    }

    // ── Spiel-State ──────────────────────────────────────────────────────────
    var activeZoneIdx    = 0   // Index des aktuellen Ziels
        private set
    var playerNames      = listOf<String>()
    val quizStats        = QuizStats()
    val completedZoneIds   = mutableSetOf<String>()
    val inventoryItemIds   = mutableSetOf<String>()
    /** Zonen deren benötigtes Item bereits benutzt wurde */
    val usedZoneItemIds    = mutableSetOf<String>()
    val pendingScreens     = ArrayDeque<GameScreen>()   // ausstehende Screens der Zone
    var introVideoPlayed   = false                       // VideoView nur 1x anzeigen
    var completionCode: String? = null                   // Abschlusscode, nur 1x erzeugt und gemeldet
    private var zoneTriggered = false

    // ── Test-Modus: Statistiken ──────────────────────────────────────────────
    var testStartTime: Long = 0L                                        // Startzeit des Test-Modus
    var testTotalDistanceM: Double = 0.0                                // gelaufene Strecke in Metern
    private var testLastLocation: Location? = null                      // für Distanz-Berechnung
    val isTestMode: Boolean get() = currentGwrCode.startsWith("TEST", ignoreCase = true)
    /**
     * Reads 0 until test tracking has started.
     */
    val testElapsedMs: Long get() = if (testStartTime > 0) System.currentTimeMillis() - testStartTime else 0L
    val testDistanceKm: Double get() = testTotalDistanceM / 1000.0

    // Track welchen Code gerade aktiv ist (für save/load)
    var currentGwrCode: String = ""
    // true = GPS-Modus
    var useGps: Boolean = true

    // ─────────────────────────────────────────────────────────────────────────
    // LIFECYCLE + SAVE
    // ─────────────────────────────────────────────────────────────────────────

    /** Lädt Abenteuer aus Cache */
    fun loadAdventure(gwrCode: String) {
        // Must be set before isTestMode is read, since isTestMode derives from this code.
        currentGwrCode = gwrCode
        if (isTestMode) startTestTracking()
        repo.loadFromCache(gwrCode)?.let { _adventure.value = it }
    }

    /** Stellt gespeicherten Spielstand wieder her */
    fun restoreSavedProgress() {
        val saved = saveManager.load(currentGwrCode)
        if (saved != null) {
            // Saved ids are added to the current sets, not swapped in; call clearSavedProgress
            // first for a clean restore.
            saved.completedZoneIds.forEach { completedZoneIds.add(it) }
            saved.inventoryItemIds.forEach { inventoryItemIds.add(it) }
            // An empty saved name list keeps the names already set.
            if (saved.playerNames.isNotEmpty()) playerNames = saved.playerNames
            quizStats.total          = saved.quizTotal
            quizStats.correctOnFirst = saved.quizCorrectOnFirst
            quizStats.wrongAttempts  = saved.quizWrongAttempts
        }
        // Does nothing unless the adventure is already loaded, so loadAdventure must run before
        // this.
        recalcActiveZoneIdx()
    }

    fun clearSavedProgress() {
        completedZoneIds.clear()
        inventoryItemIds.clear()
        usedZoneItemIds.clear()
        playerNames = emptyList()
        quizStats.total          = 0
        quizStats.correctOnFirst = 0
        quizStats.wrongAttempts  = 0
        activeZoneIdx = 0
        zoneTriggered = false
        _pendingItemConfirm.value = null
        saveManager.delete(currentGwrCode)
    }

    /** Leitet activeZoneIdx aus completedZoneIds ab */
    private fun recalcActiveZoneIdx() {
        val a = adventure.value ?: return
        val sorted = a.zones.sortedBy { it.order }
        // When every zone is completed, indexOfFirst gives -1 and the index becomes sorted.size (3
        // zones, all done → 3), so activeZone() returns null and checkZones stops at getOrNull.
        activeZoneIdx = sorted.indexOfFirst { it.id !in completedZoneIds }
            .let { if (it >= 0) it else sorted.size }
        zoneTriggered = false
    }

    fun currentAdventure(): Adventure? = adventure.value

    fun activeZone(): Zone? {
        val a = adventure.value ?: return null
        return a.zones.sortedBy { it.order }.getOrNull(activeZoneIdx)
    }

    /** Speichert Fortschritt lokal und meldet ein SaveEvent */
    fun saveProgress() {
        val code = currentGwrCode
        // Without a code there is no key to save under, so nothing is written and no SaveEvent
        // fires.
        if (code.isBlank()) return
        // usedZoneItemIds is not passed here, so after a restore the item confirmation is asked
        // again.
        saveManager.save(
            gwrCode              = code,
            completedZoneIds     = completedZoneIds,
            inventoryItemIds     = inventoryItemIds,
            playerNames          = playerNames,
            quizTotal            = quizStats.total,
            quizCorrectOnFirst   = quizStats.correctOnFirst,
            quizWrongAttempts    = quizStats.wrongAttempts
        )
        // If no save time is available, the event carries an empty string.
        val at = saveManager.savedAt(code) ?: ""
        _saveEvent.value = SaveEvent(at)
    }

    fun clearSaveEvent() { _saveEvent.value = null }

    fun hasSavedProgress(): Boolean = saveManager.hasSave(currentGwrCode)

    // ─────────────────────────────────────────────────────────────────────────
    // GPS PROXIMITY CHECK
    // ─────────────────────────────────────────────────────────────────────────

    /** Bei jedem GPS-Update aufgerufen */
    fun updateLocation(loc: Location) {
        // Test-Modus: kumulative Strecke merken
        if (isTestMode) {
            // The first update after startTestTracking only sets the baseline; distance is summed
            // from the second update on, skipping steps of 500 m or more.
            testLastLocation?.let { last ->
                val d = last.distanceTo(loc).toDouble()
                // Sprünge > 500 m ignorieren (GPS-Sprung)
                if (d < 500.0) testTotalDistanceM += d
            }
            testLastLocation = loc
        }

        _playerLocation.value = loc
        checkZones(loc)
    }

    private fun checkZones(loc: Location) {
        val a = adventure.value ?: return
        // Zones are only checked on the map; while another screen is open, entering a zone has no
        // effect until the player is back on the map.
        val currentScreen = _screen.value
        // ZonePopup soll nicht erscheinen wenn bereits ein anderer Screen offen ist
        // (Dialog, Task, Intro, etc.) — es kommt erst nach Schliessen dessen zum Tragen.
        if (currentScreen !is GameScreen.Map) return
        if (zoneTriggered) return

        val sorted = a.zones.sortedBy { it.order }
        val active = sorted.getOrNull(activeZoneIdx) ?: return

        // Zone bereits erledigt → auf nächste vorrücken
        if (active.id in completedZoneIds) { recalcActiveZoneIdx(); return }

        if (isInsideZone(loc, active)) {
            // Blockade: benötigter Gegenstand fehlt oder noch nicht bestätigt
            val reqItemId = active.requiredItemId
            if (!reqItemId.isNullOrBlank()) {
                val reqItem = a.items.find { it.id == active.requiredItemId }
                val itemName = reqItem?.name ?: "Gegenstand"
                if (active.requiredItemId !in inventoryItemIds) {
                    showToast("🔒 Du benötigst noch: $itemName")
                    return  // nicht triggern wenn Item fehlt
                }
                // Item vorhanden, aber Benutzer hat noch nicht bestätigt → Dialog zeigen
                if (active.id !in usedZoneItemIds) {
                    // Setting the flag stops later GPS updates from firing the dialog again while
                    // it is open; cancelItemUse clears it so the zone can be re-entered.
                    zoneTriggered = true
                    _pendingItemConfirm.value = Pair(active, itemName)
                    return
                }
            }
            triggerZone(active)
        }
    }

    private fun isInsideZone(loc: Location, zone: Zone): Boolean {
        // Polygon-Zone: Ray-Casting
        if (zone.type == "Polygon" && !zone.polygon.isNullOrEmpty()) {
            val pts = zone.polygon.map { vl -> vl.lat to vl.effectiveLon() }
            // A polygon with fewer than 3 points cannot enclose anything and falls through to the
            // radius check below.
            if (pts.size >= 3) return pointInPolygon(loc.latitude, loc.longitude, pts)
        }

        // Radius-basierte Prüfung
        val cLat = zone.centerLat()
        val cLon = zone.centerLon()
        // A center of exactly (0.0, 0.0) is treated as unset, so such a zone is never entered.
        if (cLat == 0.0 && cLon == 0.0) return false

        val results = FloatArray(1)
        Location.distanceBetween(loc.latitude, loc.longitude, cLat, cLon, results)
        // distanceBetween writes the distance in meters into results[0].
        return results[0] <= zone.effectiveRadius()
    }

    /**
     * Ray-casting Algorithmus: prüft ob Punkt (lat, lon) innerhalb des Polygons liegt.
     * Koordinaten als Paare (lat, lon).
     */
    private fun pointInPolygon(lat: Double, lon: Double, poly: List<Pair<Double, Double>>): Boolean {
        var inside = false
        // Starting j at the last vertex makes the first edge the closing edge from the last point
        // back to the first, so the polygon need not repeat its first point.
        var j = poly.size - 1
        for (i in poly.indices) {
            // Longitude is treated as x and latitude as y, matching the (lat, lon) pair order
            // built in isInsideZone.
            val xi = poly[i].second; val yi = poly[i].first
            val xj = poly[j].second; val yj = poly[j].first
            // Counts crossings of a ray from the point toward increasing longitude. The first
            // condition holds only when the edge spans the point's latitude, so yi and yj differ
            // and the division never divides by zero. Each crossing flips inside; an odd count
            // means inside.
            if (((yi > lat) != (yj > lat)) &&
                (lon < (xj - xi) * (lat - yi) / (yj - yi) + xi)) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    // ─────────────────────────────────────────────────────────────────────────
    // TRIGGER EINER ZONE
    // ─────────────────────────────────────────────────────────────────────────

    /** Startet Trigger-Sequenz für eine Zone */
    fun triggerZone(zone: Zone) {
        // Guard: bereits erledigte Zone nicht nochmal triggern
        if (zone.id in completedZoneIds) return

        zoneTriggered = true
        pendingScreens.clear()

        val adv = adventure.value ?: run {
            showToast("⚠️ Abenteuer nicht geladen")
            return
        }

        // Entries with blank ids are dropped; if none remain, the fallback branch below runs
        // instead.
        val seq = zone.sequence?.filter { it.id.isNotBlank() }
        if (!seq.isNullOrEmpty()) {
            // Sequenz-Logik in konfigurierter Reihenfolge
            for (trig in seq) {
                // Types are matched trimmed and case-insensitive; unknown types are skipped
                // without a toast.
                when (trig.type.trim().lowercase()) {
                    "aufgabe", "task" -> {
                        val task = adv.tasks.find { it.id == trig.id }
                        if (task != null) enqueueTask(task, adv)
                        else showToast("⚠️ Aufgabe ${trig.id.take(8)} nicht gefunden")
                    }
                    "dialog", "dialogue", "npc" -> {
                        val dialogue = adv.dialogues.find { it.id == trig.id }
                        if (dialogue != null) pendingScreens.addLast(GameScreen.Dialog(dialogue))
                        else showToast("⚠️ Dialog ${trig.id.take(8)} nicht gefunden (${adv.dialogues.size} Dialoge geladen)")
                    }
                }
            }
            // The parser turns a legacy triggerDialogueId into a sequence; the tasks that name
            // this zone still follow it.
            adv.tasks.filter { t -> t.zoneId == zone.id && seq.none { it.id == t.id } }.forEach { enqueueTask(it, adv) }
        } else {
            // Fallback: triggerDialogueId + Tasks mit zoneId
            zone.triggerDialogueId?.takeIf { it.isNotBlank() }?.let { dId ->
                adv.dialogues.find { it.id == dId }
                    ?.let { pendingScreens.addLast(GameScreen.Dialog(it)) }
            }
            val taskList = adv.tasks.filter { it.zoneId == zone.id }
            for (task in taskList) enqueueTask(task, adv)
        }

        // Erste Pending-Screen anzeigen (oder direkt abschließen)
        showNextTrigger()
    }

    private fun enqueueTask(task: Task, adv: Adventure) {
        val tDialog: Dialogue? = task.dialogueId
            ?.takeIf { it.isNotBlank() }
            ?.let { dId -> adv.dialogues.find { it.id == dId } }
        // dialogueBefore decides whether the task's dialogue is queued before or after the task
        // screen.
        if (tDialog != null && task.dialogueBefore)
            pendingScreens.addLast(GameScreen.Dialog(tDialog))
        pendingScreens.addLast(GameScreen.Task(task))
        if (tDialog != null && !task.dialogueBefore)
            pendingScreens.addLast(GameScreen.Dialog(tDialog))
    }

    /** Zeigt nächsten ausstehenden Trigger-Screen oder schließt Zone ab */
    fun showNextTrigger() {
        // An empty queue completes the zone at once, so a zone with no triggers completes as soon
        // as it is entered.
        val next = pendingScreens.removeFirstOrNull()
        if (next != null) {
            _screen.value = next
        } else {
            // Alle Trigger abgearbeitet → nächste Zone
            completeActiveZone()
        }
    }

    // Zone als abgeschlossen markieren, zur nächsten wechseln
    private fun completeActiveZone() {
        val a = adventure.value ?: run {
            // Abenteuer nicht geladen — trotzdem zur Karte zurück
            _screen.value = GameScreen.Map
            return
        }
        val sorted = a.zones.sortedBy { it.order }
        // Marks the zone at activeZoneIdx, not necessarily the zone passed to triggerZone.
        sorted.getOrNull(activeZoneIdx)?.let { completedZoneIds.add(it.id) }
        saveProgress()
        // Searches from the first zone again, so any earlier zone still open becomes active before
        // later ones.
        val nextIdx = sorted.indexOfFirst { it.id !in completedZoneIds }
        if (nextIdx == -1) {
            // Alle Zonen erledigt → Abspann anzeigen
            _screen.value = GameScreen.Map
            checkAllZonesDone()
            return
        }
        activeZoneIdx = nextIdx
        zoneTriggered = false
        _screen.value = GameScreen.Map
    }

    private fun checkAllZonesDone() {
        val a = adventure.value ?: return
        // The isNotEmpty check is needed because all() is true for an empty list, which would show
        // the outro for an adventure without zones.
        if (a.zones.isNotEmpty() && a.zones.all { it.id in completedZoneIds }) {
            _screen.value = GameScreen.Outro
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // ACTIONS AUS DER UI
    // ─────────────────────────────────────────────────────────────────────────

    /** Gegenstandsbelohnung aus Task auslösen */
    fun rewardItem(itemId: String) {
        // Blank ids are ignored; adding an id already held changes nothing. The toast appears only
        // if the id names a known item, and the new item is stored on the next saveProgress.
        if (itemId.isNotBlank()) {
            inventoryItemIds.add(itemId)
            val name = adventure.value?.items?.find { it.id == itemId }?.name
            if (name != null) showToast("🎒 Gegenstand erhalten: $name")
        }
    }

    fun goToIntro()        { _screen.value = GameScreen.Intro }
    fun goToMap()          { _screen.value = GameScreen.Map }
    fun goToOutro()        { _screen.value = GameScreen.Outro }
    fun goToStats()        { _screen.value = GameScreen.Stats }

    /** Startet entweder Video-Intro oder direkt Text-Intro (je nach Einstellung + Erstbesuch) */
    fun startIntroGate() {
        val a = adventure.value
        // introVideoPlayed is not set here; the caller must set it after the video so it plays
        // only once.
        val useVideo = a?.meta?.useIntroVideo == true &&
                       !a.meta.introVideoUrl.isNullOrBlank() &&
                       !introVideoPlayed
        _screen.value = if (useVideo) GameScreen.IntroVideo else GameScreen.Intro
    }

    /** Wechselt von Team-Screen zur Karte (begin) */
    fun startGame() { _screen.value = GameScreen.Map }

    fun showToast(msg: String) { _toastMessage.value = msg }
    fun clearToast()           { _toastMessage.value = null }

    // ── Test-Modus: Tracking starten ─────────────────────────────────────────
    fun startTestTracking() {
        testStartTime = System.currentTimeMillis()
        testTotalDistanceM = 0.0
        testLastLocation = null
    }
}

// Stand-in (not the real servers) for the game's servers: the PHP backend (auth, adventures,
// completions, messages, ratings, play time), the map-tile servers, the speech servers and the
// media that an adventure names. One MockWebServer on 127.0.0.1 acts as the https proxy that the
// JVM settings point at; it keeps its state in memory and answers from the requests.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.imageio.ImageIO
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

object StandIn {
    val HOSTS = listOf("api-host.example", "app-host.example", "tiles.example", "tile.openstreetmap.org",
        "tts-server.example", "speech.example", "media.example")

    class User(val password: String, var canUseApp: Boolean = true)
    class Message(val id: Int, val subject: String, val body: String, var read: Boolean = false)

    val users = mutableMapOf<String, User>()
    private val tokens = mutableMapOf<String, String>()
    val completions = mutableListOf<JsonObject>()
    val ratings = mutableListOf<JsonObject>()
    val messages = mutableListOf<Message>()
    /** Every request the stand-in answered, as "host path". */
    val requests = mutableListOf<String>()
    /** The texts that the speech servers were asked to speak. */
    val spoken = mutableListOf<String>()
    var playtimeClosed = false
    var backendDown = false
    /** While set, every file download (media, tiles, speech) breaks off halfway, as a dropped network does. */
    var dropBodies = false

    private val gson = Gson()
    private val server: MockWebServer by lazy { startServer() }
    private val adventureDir = File("stubs/adventures")

    /** Starts the stand-in on first use, points the JVM's https proxy at it and clears its state. */
    @Synchronized
    fun reset() {
        server.port
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", server.port.toString())
        users.clear(); tokens.clear(); completions.clear(); ratings.clear(); messages.clear()
        requests.clear(); spoken.clear(); playtimeClosed = false; backendDown = false; dropBodies = false
    }

    private fun startServer(): MockWebServer {
        val ca = StandInCa.ensure()
        val leaf = HeldCertificate.Builder().apply { HOSTS.forEach { addSubjectAlternativeName(it) } }
            .signedBy(ca).build()
        val certs = HandshakeCertificates.Builder().heldCertificate(leaf, ca.certificate).build()
        return MockWebServer().apply {
            useHttps(certs.sslSocketFactory(), true)
            protocols = listOf(Protocol.HTTP_1_1)
            dispatcher = object : Dispatcher() {
                override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@StandIn) {
                    if (request.method == "CONNECT") {
                        return MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                    }
                    answer(request)
                }
            }
            start(InetAddress.getByName("127.0.0.1"), 0)
        }
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val host = request.getHeader("Host")?.substringBefore(':') ?: ""
        val url = request.requestUrl!!
        val path = url.encodedPath
        requests.add("$host $path")
        val php = path.substringAfterLast('/')
        if (backendDown && php.endsWith(".php") && php != "map_tile.php") return MockResponse().setResponseCode(503)
        return when {
            php == "auth.php" -> json(auth(body(request)))
            php == "adventures.php" -> json(adventure(body(request)))
            php == "completions.php" -> json(completion(body(request)))
            php == "messages.php" -> json(messagesAnswer(body(request)))
            php == "ratings.php" -> json(ratingsAnswer(body(request), request.getHeader("Authorization")))
            php == "get_playtime.php" -> json(
                if (playtimeClosed) mapOf("allowed" to false, "message" to "Sperrzeit: Heute ist kein Spielbetrieb.")
                else mapOf("allowed" to true, "warn_soon" to false)
            )
            // Every tile request gets the same plain 256-pixel PNG in one colour, whatever its
            // zoom or coordinates, unlike tile.openstreetmap.org, which serves the rendered map
            // image for the tile that the path names.
            php == "map_tile.php" || host == "tile.openstreetmap.org" -> bytes(image(256, 0xFF8BC34A.toInt(), "png"), "image/png")
            path.endsWith("/tts/speak") -> {
                val text = url.queryParameter("text") ?: ""
                spoken.add(text)
                bytes(wav(text), "audio/wav")
            }
            host == "media.example" -> media(path)
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun auth(req: JsonObject): Map<String, Any?> {
        val name = req.str("username")
        val pass = req.str("password")
        return when (req.str("action")) {
            "register" -> when {
                req.str("website").isNotEmpty() -> error("Registrierung abgelehnt.")
                req.int("captchaA") + req.int("captchaB") != req.int("captchaAnswer") -> error("Rechenfrage falsch beantwortet.")
                name.length < 3 || pass.length < 8 -> error("Benutzername oder Passwort zu kurz.")
                name in users -> error("Benutzername ist bereits vergeben.")
                else -> { users[name] = User(pass); session(name) }
            }
            "login" -> {
                val user = users[name]
                if (user == null || user.password != pass) error("Benutzername oder Passwort falsch.")
                else session(name)
            }
            else -> error("Unbekannte Aktion.")
        }
    }

    private fun session(name: String): Map<String, Any?> {
        val token = UUID.randomUUID().toString()
        tokens[token] = name
        return mapOf("token" to token, "username" to name, "canUseApp" to users.getValue(name).canUseApp)
    }

    private fun error(text: String) = mapOf("error" to text, "canUseApp" to true)

    private fun adventure(req: JsonObject): Map<String, Any?> {
        val code = req.str("gwr_number").uppercase()
        val file = File(adventureDir, (if (code.startsWith("TEST")) "GWR-00001" else code) + ".json")
        if (req.str("action") != "get" || !file.exists()) return mapOf("error" to "Kein Abenteuer mit dem Code $code gefunden.")
        val text = file.readText()
        val title = gson.fromJson(text, JsonObject::class.java).getAsJsonObject("meta")?.get("title")?.asString
        return mapOf("adventure" to mapOf("gwr_number" to code, "title" to title, "json_data" to text))
    }

    private fun completion(req: JsonObject): Map<String, Any?> {
        if (req.str("action") != "submit" || req.str("gwr_number").isEmpty()) return mapOf("ok" to false, "error" to "Ungültiger Abschluss.")
        completions.add(req)
        return mapOf("ok" to true)
    }

    private fun messagesAnswer(req: JsonObject): Map<String, Any?> = when (req.str("action")) {
        "list" -> mapOf("messages" to messages.filter { !it.read }.map {
            mapOf("id" to it.id, "subject" to it.subject, "body" to it.body, "created_at" to now())
        })
        "mark_read" -> {
            val ids = req.getAsJsonArray("ids")?.map { it.asInt }.orEmpty()
            messages.filter { it.id in ids }.forEach { it.read = true }
            mapOf("ok" to true)
        }
        else -> mapOf("error" to "Unbekannte Aktion.")
    }

    private fun ratingsAnswer(req: JsonObject, authorization: String?): Map<String, Any?> {
        val gwr = req.str("gwr_number")
        return when (req.str("action")) {
            "submit" -> {
                val stars = req.int("stars")
                if (stars !in 1..5) return mapOf("ok" to false, "error" to "Sterne fehlen.")
                req.addProperty("username", tokens[authorization?.removePrefix("Bearer ")] ?: "Gast")
                req.addProperty("created_at", now())
                ratings.add(req)
                mapOf("ok" to true)
            }
            "list" -> {
                val list = ratings.filter { it.str("gwr_number") == gwr }
                val avg = list.map { it.int("stars") }.average()
                mapOf(
                    "ratings" to list.map { r ->
                        listOf("username", "symbol", "stars", "comment", "created_at").associateWith { k ->
                            if (k == "stars") r.int(k) else r.str(k)
                        }
                    },
                    "summary" to if (list.isEmpty()) "Noch keine Bewertungen"
                                 else "${list.size} Bewertungen, Ø %.1f Sterne".format(Locale.ROOT, avg)
                )
            }
            else -> mapOf("error" to "Unbekannte Aktion.")
        }
    }

    private fun media(path: String): MockResponse = when (path.substringAfterLast('.').lowercase()) {
        "png" -> bytes(image(64, 0xFF5D4037.toInt(), "png"), "image/png")
        "jpg", "jpeg" -> bytes(image(64, 0xFF1565C0.toInt(), "jpg"), "image/jpeg")
        "wav" -> bytes(wav(path), "audio/wav")
        "mp4" -> bytes(mp4(), "video/mp4")
        else -> MockResponse().setResponseCode(404)
    }

    private fun image(size: Int, argb: Int, format: String): ByteArray {
        val img = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until size) for (y in 0 until size) img.setRGB(x, y, argb)
        return ByteArrayOutputStream().also { ImageIO.write(img, format, it) }.toByteArray()
    }

    /** 8 kHz, 8-bit mono PCM: a tenth of a second of tone per character of the text. */
    fun wav(text: String): ByteArray {
        val samples = maxOf(1, text.length) * 800
        val out = Buffer()
        out.writeUtf8("RIFF").writeIntLe(36 + samples).writeUtf8("WAVEfmt ")
            .writeIntLe(16).writeShortLe(1).writeShortLe(1).writeIntLe(8000).writeIntLe(8000)
            .writeShortLe(1).writeShortLe(8).writeUtf8("data").writeIntLe(samples)
        for (i in 0 until samples) out.writeByte(if ((i / 10) % 2 == 0) 0xC0 else 0x40)
        return out.readByteArray()
    }

    /** An MP4 file of one second that holds no tracks: ftyp and a moov with only its mvhd. */
    private fun mp4(): ByteArray {
        val mvhd = Buffer().writeInt(0).writeInt(0).writeInt(0).writeInt(1000).writeInt(1000)
            .writeInt(0x00010000).writeShort(0x0100).write(ByteArray(10))
        intArrayOf(0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000).forEach { mvhd.writeInt(it) }
        mvhd.write(ByteArray(24)).writeInt(2)
        return Buffer().writeInt(20).writeUtf8("ftypisom").writeInt(512).writeUtf8("isom")
            .writeInt(16 + mvhd.size.toInt()).writeUtf8("moov")
            .writeInt(8 + mvhd.size.toInt()).writeUtf8("mvhd").apply { writeAll(mvhd) }.readByteArray()
    }

    private fun bytes(data: ByteArray, type: String) =
        MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(data))
            .apply { if (dropBodies) setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) }

    private fun json(body: Any) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun body(request: RecordedRequest): JsonObject =
        runCatching { gson.fromJson(request.body.readUtf8(), JsonObject::class.java) }.getOrNull() ?: JsonObject()

    private fun JsonObject.str(key: String): String =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    private fun JsonObject.int(key: String): Int = str(key).toIntOrNull() ?: Int.MIN_VALUE

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date())
}

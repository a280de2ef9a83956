// Stand-in for the app's servers (API, conversion server, billing, fonts), for tests and local runs.
// Everything it answers comes from its in-memory state and the JSON files in its data folder.
package standin

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class StandInServer(
    private val dataDir: File = File(System.getProperty("standin.data", "../stubs/server/data"))
) {
    private class Vip(
        val name: String, val vipType: String, val days: Int, val fileMaxsize: String,
        val fileLimitNum: String, val haveWatermark: String, val tableMerge: String, val batchProcess: String
    )

    private class User(
        val id: String, val mobile: String, val password: String, val nickname: String, val avatar: String,
        val vipTimes: String, val freeTimes: String, val singleDay: String, val vip: Vip?
    ) {
        val isMember get() = vip != null && vip.days > 0 || vipTimes != "0" // a member by count has no plan
    }

    private class Use(val imei: String, val userId: String, val member: Boolean, val date: LocalDate)
    private class Result(val name: String, val bytes: ByteArray)
    private class Order(val id: String, val userId: String, val packageId: String, val number: Int, val amount: String, val paytype: String)
    private class Part(val name: String, val filename: String?, val bytes: ByteArray)
    private class Reply(val status: Int, val type: String, val body: ByteArray, val headers: Map<String, String> = emptyMap())

    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val users = CopyOnWriteArrayList<User>()
    private val tokens = ConcurrentHashMap<String, User>()
    private val imeiUsers = ConcurrentHashMap<String, User>()
    private val uses = CopyOnWriteArrayList<Use>()
    private val results = ConcurrentHashMap<String, Result>()
    private val orders = CopyOnWriteArrayList<Order>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    @Volatile private var appSecret = ""
    @Volatile private var fontBytes: ByteArray? = null

    lateinit var url: String
        private set

    private val convertOps = setOf(
        "doc/wps2pdf", "doc/pdf2word", "doc/word2pdf", "doc/file2excel", "doc/excel2pdf", "doc/file2ppt",
        "doc/ppt2pdf", "doc/pdf2txt", "doc/txt2pdf", "doc/xps2pdf", "doc/pdf2html", "cad/cad2pdf", "cad/pdf2cad",
        "cad/cad2dwf", "ebook/eb2word", "ebook/eb2txt", "ebook/eb2pdf", "pdf/crack", "pdf/deletewater",
        "doc/pptcompress", "doc/wordcompress", "pdf/compress", "img/compress", "doc/videocompress", "img/imagesign"
    )
    private val outputExt = mapOf(
        "pdf2word" to "docx", "file2excel" to "xlsx", "file2ppt" to "pptx", "pdf2txt" to "txt", "eb2txt" to "txt",
        "pdf2html" to "html", "pdf2cad" to "dxf", "cad2dwf" to "dwf", "eb2word" to "docx"
    )

    init {
        for (e in readJson("users.json").asJsonArray) {
            val o = e.asJsonObject
            val v = o.get("vip")?.takeIf { it.isJsonObject }?.asJsonObject
            users += User(
                s(o, "user_id"), s(o, "mobile"), s(o, "password"), s(o, "nickname"), s(o, "avatar"),
                s(o, "vip_times", "0"), s(o, "free_times", "0"), s(o, "have_singleday_package", "0"),
                v?.let {
                    Vip(s(it, "name"), s(it, "vip_type", "1"), it.get("vip_days")?.asInt ?: 0, s(it, "file_maxsize"),
                        s(it, "file_limit_num"), s(it, "have_watermark"), s(it, "table_merge"), s(it, "batch_process"))
                }
            )
        }
    }

    fun start(port: Int = 0): StandInServer {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
        appSecret = randomHex(16)
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val pool = Executors.newCachedThreadPool()
        http.executor = pool
        http.createContext("/") { ex -> handle(ex) }
        http.start()
        server = http
        executor = pool
        url = "http://127.0.0.1:${http.address.port}/"
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            route(ex)
        } catch (e: Exception) {
            fail(500, 0, "服务器错误")
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        reply.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.use { it.write(reply.body) }
        ex.close()
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.trimStart('/')
        val get = ex.requestMethod == "GET"
        val post = ex.requestMethod == "POST"
        val q = parseQuery(ex.requestURI.rawQuery)
        val imei = ex.requestHeaders.getFirst("imei").orEmpty()
        val token = ex.requestHeaders.getFirst("token").orEmpty()
        return when {
            get && path == "api/banner" -> ok(JsonArray().apply {
                readJson("banners.json").asJsonArray.forEach { b ->
                    add(JsonObject().apply { addProperty("image", url + s(b.asJsonObject, "image")) })
                }
            })
            get && path.startsWith("static/") && path.endsWith(".png") -> Reply(200, "image/png", png(path))
            get && path == "api/openlist" -> openList(q["app_flag"].orEmpty(), q["group"].orEmpty())
            post && path == "api/login" -> login(readForm(ex).first, imei)
            get && path == "api/my" -> tokens[token]?.let { ok(profile(it)) } ?: fail(200, 401, "请重新登录")
            get && path == "api/count" -> count(q, imei)
            get && path == "api/service" -> ok(JsonObject().apply {
                addProperty("address", url + "convert")
                addProperty("appSecret", appSecret)
                addProperty("serverid", "1")
            })
            post && path.removePrefix("convert/") in convertOps -> convert(ex, path.removePrefix("convert/"), imei)
            path.startsWith("convert/") -> fail(404, 0, "接口不存在")
            get && path.startsWith("result/") -> results[path.split('/')[1]]?.let { file(ex, it.bytes) } ?: notFound()
            get && path == "api/packages" -> ok(packages())
            get && path == "api/package/single" -> ok(readJson("packages.json").asJsonObject.get("single"))
            post && path == "api/buy" -> buy(readForm(ex).first, token)
            get && path.startsWith("font/") -> font()?.let { file(ex, it) } ?: notFound()
            else -> notFound()
        }
    }

    private fun openList(appFlag: String, group: String): Reply {
        val list = JsonArray()
        for (e in readJson("openlist.json").asJsonArray) {
            val o = e.asJsonObject
            if (appFlag.isNotEmpty() && appFlag !in s(o, "app_flag").split(',').map { it.trim() }) continue
            if (group.isNotEmpty() && s(o, "group") != group) continue
            list.add(o)
        }
        return ok(list)
    }

    private fun login(form: Map<String, String>, imei: String): Reply {
        val mobile = form["mobile"].orEmpty()
        val password = form["password"].orEmpty()
        if (!Regex("\\d{11}").matches(mobile) || password.isEmpty()) return fail(200, 0, "手机号或密码格式不正确")
        val user = synchronized(users) {
            users.firstOrNull { it.mobile == mobile } ?: User(
                ((users.maxOfOrNull { it.id.toLongOrNull() ?: 0L } ?: 10000L) + 1).toString(), mobile, password,
                "用户" + mobile.takeLast(4), "", "0", "0", "0", null
            ).also { users += it }
        }
        if (user.password != password) return fail(200, 0, "密码错误")
        val token = randomHex(16)
        tokens[token] = user
        if (imei.isNotEmpty()) imeiUsers[imei] = user
        return ok(JsonObject().apply { addProperty("token", token); addProperty("user_id", user.id) })
    }

    private fun profile(u: User): JsonObject = JsonObject().apply {
        addProperty("user_id", u.id)
        addProperty("nickname", u.nickname)
        addProperty("avatar", if (u.avatar.isEmpty() || u.avatar.startsWith("http")) u.avatar else url + u.avatar)
        addProperty("mobile", u.mobile)
        addProperty("isvip", if (u.isMember) "1" else "0")
        addProperty("vip_type", if (u.isMember) u.vip?.vipType ?: "0" else "0")
        addProperty("vip_times", u.vipTimes)
        addProperty("free_times", u.freeTimes)
        addProperty("have_singleday_package", u.singleDay)
        val v = u.vip
        add("vip", if (v == null || !u.isMember) JsonNull.INSTANCE else JsonObject().apply {
            addProperty("name", v.name)
            addProperty("exptime", (System.currentTimeMillis() / 1000 + v.days * 86400L).toString())
            add("package_auth", JsonObject().apply {
                addProperty("file_maxsize", v.fileMaxsize)
                addProperty("file_limit_num", v.fileLimitNum)
                addProperty("have_watermark", v.haveWatermark)
                addProperty("table_merge", v.tableMerge)
                addProperty("batch_process", v.batchProcess)
            })
        })
    }

    private fun count(q: Map<String, String>, headerImei: String): Reply {
        val imei = q["imei"].orEmpty().ifEmpty { headerImei }
        if (imei.isEmpty()) return fail(200, 0, "缺少设备号")
        val byUser = q["is_user"] == "1"
        val linked = imeiUsers[imei]
        if (byUser && linked == null) return ok(gson.toJsonTree(0))
        val today = LocalDate.now()
        val n = uses.count { u ->
            (if (byUser) u.userId == linked!!.id else u.imei == imei) &&
                (q["is_free"] != "1" || !u.member) && (q["is_today"] != "1" || u.date == today)
        }
        return ok(gson.toJsonTree(n))
    }

    private fun convert(ex: HttpExchange, op: String, imei: String): Reply {
        val (fields, files) = readForm(ex)
        if (fields["AppSecret"] != appSecret || fields["serverid"] != "1") return fail(200, 0, "服务器校验失败")
        val file = files.firstOrNull { it.name == "file" } ?: files.firstOrNull()
        if (file == null || file.bytes.isEmpty()) return fail(200, 0, "没有上传文件")
        val userId = fields["userid"].orEmpty()
        val member = users.firstOrNull { it.id == userId }?.isMember ?: false
        uses += Use(imei, userId, member, LocalDate.now())
        val upload = file.filename.orEmpty().substringAfterLast('/').substringAfterLast('\\').ifEmpty { "file" }
        val base = if ('.' in upload) upload.substringBeforeLast('.') else upload
        val action = op.substringAfter('/')
        val ext = when {
            action.endsWith("2pdf") -> "pdf"
            else -> outputExt[action] ?: upload.substringAfterLast('.', "")
        }
        val name = if (ext.isEmpty()) base else "$base.$ext"
        // PDFBox does PDF to text and decryption; converting office, CAD or e-book formats is beyond what a
        // served package does here, so those results are the upload's bytes copied.
        val bytes = when (op) {
            "doc/pdf2txt" -> Loader.loadPDF(file.bytes, fields["password"].orEmpty()).use { PDFTextStripper().getText(it).toByteArray(Charsets.UTF_8) }
            "pdf/crack" -> Loader.loadPDF(file.bytes, fields["password"].orEmpty()).use { doc ->
                doc.isAllSecurityToBeRemoved = true
                ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
            }
            else -> file.bytes.copyOf()
        }
        val id = randomHex(12)
        results[id] = Result(name, bytes)
        return ok(JsonObject().apply {
            addProperty("url", url + "result/" + id + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"))
            addProperty("file_name", name)
        })
    }

    private fun packages(): JsonArray {
        val out = JsonArray()
        for (e in readJson("packages.json").asJsonObject.getAsJsonArray("packages")) {
            val o = e.asJsonObject.deepCopy()
            val days = o.remove("days")?.asLong ?: 0L
            o.addProperty("expdate", LocalDate.now().plusDays(days).toString())
            out.add(o)
        }
        return out
    }

    private fun buy(form: Map<String, String>, token: String): Reply {
        val user = tokens[token] ?: return fail(200, 401, "请先登录")
        val data = readJson("packages.json").asJsonObject
        val single = data.getAsJsonObject("single")
        val id = form["id"].orEmpty()
        val pkg = data.getAsJsonArray("packages").map { it.asJsonObject }.firstOrNull { s(it, "id") == id }
        val (name, price) = when {
            pkg != null -> s(pkg, "name") to s(pkg, "money")
            s(single, "id") == id -> s(single, "name") to s(single, "price")
            else -> return fail(200, 0, "套餐不存在")
        }
        val number = form["number"]?.toIntOrNull()?.takeIf { it in 1..999 } ?: return fail(200, 0, "购买份数不正确")
        val paytype = form["paytype"].orEmpty()
        if (paytype != "wechat" && paytype != "alipay") return fail(200, 0, "支付方式不正确")
        val amount = BigDecimal(price).multiply(BigDecimal(number)).setScale(2, RoundingMode.HALF_UP).toPlainString()
        val orderId = "SD" + System.currentTimeMillis() + randomHex(3)
        orders += Order(orderId, user.id, id, number, amount, paytype)
        val merchant = data.getAsJsonObject("merchant")
        // Billing is a stand-in: the order stays unpaid and grants nothing.
        val pay = if (paytype == "wechat") {
            val f = linkedMapOf(
                "appid" to s(merchant, "wechat_appid"), "noncestr" to randomHex(16), "package" to "Sign=WXPay",
                "partnerid" to s(merchant, "wechat_partnerid"), "prepayid" to orderId,
                "timestamp" to (System.currentTimeMillis() / 1000).toString()
            )
            val sign = md5(f.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=" + appSecret).uppercase()
            gson.toJson(JsonObject().apply { f.forEach { (k, v) -> addProperty(k, v) }; addProperty("sign", sign) })
        } else {
            val biz = JsonObject().apply {
                addProperty("out_trade_no", orderId); addProperty("total_amount", amount); addProperty("subject", name)
            }
            val unsigned = "app_id=" + s(merchant, "alipay_app_id") + "&biz_content=" + URLEncoder.encode(gson.toJson(biz), "UTF-8")
            unsigned + "&sign=" + md5(unsigned + appSecret)
        }
        return ok(gson.toJsonTree(pay))
    }

    // A file as a file server sends it: a "Range: bytes=a-b" request (b or a may be left out) gets 206 and that slice.
    private fun file(ex: HttpExchange, bytes: ByteArray): Reply {
        val range = Regex("bytes=(\\d*)-(\\d*)").matchEntire(ex.requestHeaders.getFirst("Range").orEmpty())
            ?: return Reply(200, "application/octet-stream", bytes, mapOf("Accept-Ranges" to "bytes"))
        val (a, b) = range.destructured
        val size = bytes.size.toLong()
        val start = if (a.isEmpty()) size - (b.toLongOrNull() ?: 0) else a.toLong()
        val end = if (a.isEmpty() || b.isEmpty()) size - 1 else minOf(b.toLong(), size - 1)
        if (start < 0 || start > end) return Reply(416, "application/octet-stream", ByteArray(0), mapOf("Content-Range" to "bytes */$size"))
        return Reply(206, "application/octet-stream", bytes.copyOfRange(start.toInt(), end.toInt() + 1), mapOf("Content-Range" to "bytes $start-$end/$size"))
    }

    private fun font(): ByteArray? {
        fontBytes?.let { return it }
        val dejavu = File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")
        val file = if (dejavu.isFile) dejavu else
            File("/usr/share/fonts").walkTopDown().firstOrNull { it.isFile && it.name.endsWith(".ttf", true) }
        return file?.readBytes()?.also { fontBytes = it }
    }

    private fun png(path: String): ByteArray {
        val img = BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(path.substringAfterLast('/').removeSuffix(".png").hashCode() and 0xFFFFFF)
        g.fillRect(0, 0, img.width, img.height)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    // Fields and file parts of a urlencoded or multipart/form-data body, plus the query string.
    private fun readForm(ex: HttpExchange): Pair<Map<String, String>, List<Part>> {
        val fields = HashMap(parseQuery(ex.requestURI.rawQuery))
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val body = ex.requestBody.use { it.readBytes() }
        val parts = ArrayList<Part>()
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1)
        if (type.startsWith("multipart/", true) && boundary != null) {
            for (p in parseMultipart(body, boundary)) {
                if (p.filename == null) fields[p.name] = String(p.bytes, Charsets.UTF_8) else parts += p
            }
        } else if (type.startsWith("application/x-www-form-urlencoded", true)) {
            fields.putAll(parseQuery(String(body, Charsets.UTF_8)))
        }
        return fields to parts
    }

    private fun parseMultipart(body: ByteArray, boundary: String): List<Part> {
        val data = "\r\n".toByteArray() + body
        val delim = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = ArrayList<Part>()
        var pos = indexOf(data, delim, 0)
        while (pos >= 0) {
            val start = pos + delim.size
            if (start + 2 > data.size || (data[start] == '-'.code.toByte() && data[start + 1] == '-'.code.toByte())) break
            val headEnd = indexOf(data, "\r\n\r\n".toByteArray(), start)
            if (headEnd < 0) break
            val next = indexOf(data, delim, headEnd + 4)
            if (next < 0) break
            val head = String(data, start, headEnd - start, Charsets.UTF_8)
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
            val name = Regex("[; ]name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1).orEmpty()
            val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            parts += Part(name, filename, data.copyOfRange(headEnd + 4, next))
            pos = next
        }
        return parts
    }

    private fun indexOf(data: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - needle.size) {
            for (j in needle.indices) if (data[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun readJson(name: String): JsonElement = JsonParser.parseString(File(dataDir, name).readText(Charsets.UTF_8))

    private fun s(o: JsonObject, key: String, default: String = ""): String =
        o.get(key)?.takeIf { !it.isJsonNull }?.asString ?: default

    private fun randomHex(bytes: Int): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    private fun ok(data: JsonElement): Reply = json(200, JsonObject().apply {
        addProperty("code", 1); addProperty("msg", ""); add("data", data)
    })

    private fun fail(status: Int, code: Int, msg: String): Reply =
        json(status, JsonObject().apply { addProperty("code", code); addProperty("msg", msg) })

    private fun notFound(): Reply = fail(404, 0, "资源不存在")

    private fun json(status: Int, o: JsonObject) = Reply(status, "application/json; charset=utf-8", gson.toJson(o).toByteArray(Charsets.UTF_8))
}

fun main(args: Array<String>) {
    val server = StandInServer().start(args.firstOrNull()?.toIntOrNull() ?: 0)
    println("Stand-in server listening at ${server.url}")
}

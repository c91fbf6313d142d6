// Runs the stand-ins for the app's backend (BackendStub) and for OpenSky's REST API (OpenSkyStub)
// on loopback ports until the process is killed.
//   --backend-port N      backend port (default 8080)
//   --opensky-port N      OpenSky port (default 8081)
//   --admin NICK:PASS     create an admin account (may be repeated)
//   --alerts FILE         JSON array of alerts to add at start (fields of AlertSeed)
//   --shelters FILE       shelters data (default stubs/shelters.json)
//   --aircraft FILE       OpenSky aircraft data (default stubs/opensky-aircraft.json)
package stubs

import java.io.File
import java.util.concurrent.CountDownLatch

fun main(args: Array<String>) {
    var backendPort = 8080
    var openSkyPort = 8081
    val admins = mutableListOf<Pair<String, String>>()
    var alertsFile: File? = null
    var sheltersFile = File("stubs/shelters.json")
    var aircraftFile = File("stubs/opensky-aircraft.json")

    val it = args.iterator()
    while (it.hasNext()) {
        val option = it.next()
        require(it.hasNext()) { "$option needs a value" }
        val value = it.next()
        when (option) {
            "--backend-port" -> backendPort = value.toIntOrNull() ?: throw IllegalArgumentException("bad port $value")
            "--opensky-port" -> openSkyPort = value.toIntOrNull() ?: throw IllegalArgumentException("bad port $value")
            "--admin" -> {
                require(':' in value) { "--admin expects nick:password" }
                admins += value.substringBefore(':') to value.substringAfter(':')
            }
            "--alerts" -> alertsFile = File(value).also { f -> require(f.isFile) { "no such file $value" } }
            "--shelters" -> sheltersFile = File(value)
            "--aircraft" -> aircraftFile = File(value)
            else -> throw IllegalArgumentException(
                "unknown option $option; options: --backend-port N --opensky-port N --admin nick:password " +
                    "--alerts FILE --shelters FILE --aircraft FILE"
            )
        }
    }

    val backend = BackendStub(sheltersFile)
    val openSky = OpenSkyStub(aircraftFile)
    admins.forEach { (nick, password) -> backend.createAccount(nick, password, role = "admin") }
    alertsFile?.let { file ->
        readJsonList(file, AlertSeed::class.java).forEach { a ->
            backend.addAlert(a.region, a.title, a.body, a.severity, a.type, a.regionId, a.district, a.lat, a.lon, a.source, a.link)
        }
    }
    val backendUrl = backend.start(backendPort)
    val openSkyUrl = openSky.start(openSkyPort)
    Runtime.getRuntime().addShutdownHook(Thread {
        backend.shutdown()
        openSky.shutdown()
    })
    println("backend: $backendUrl (WebSocket ${backendUrl.replaceFirst("http", "ws")}ws)")
    println("opensky: $openSkyUrl")
    System.out.flush()
    CountDownLatch(1).await()
}

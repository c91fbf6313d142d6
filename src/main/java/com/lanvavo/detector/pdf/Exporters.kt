/*
 * Writes a list of detection records to a new timestamped file in CSV, GeoJSON or KML under the
 * app's private reports directory, and builds a send intent for such a file. Each export method
 * gets its target from newFile, writes through a FileWriter that use closes, and returns the file,
 * which can then be passed to share with a MIME type. Text fields go through a per-format escaping
 * helper that turns null into an empty string. The shared timeFmt renders each detectedAt
 * millisecond value as date-time text in the device's default time zone.
 */
package com.lanvavo.detector.pdf

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.lanvavo.detector.data.DetectionEntity
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Простые экспортёры журнала обнаружений. Результирующие файлы лежат в filesDir/reports и
 * доступны другим приложениям по FileProvider.
 *
 * CSV        — табличный формат.
 * GeoJSON    — точки с атрибутами.
 * KML        — метки для картографических приложений.
 * Share-intent — отправка файла через ACTION_SEND.
 */
class Exporters(private val context: Context) {

    private val timeFmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    /**
     * Writes one header line, then one line per record in input order; a null coordinate or
     * measurement becomes an empty cell, so the column count stays fixed.
     */
    fun exportCsv(rows: List<DetectionEntity>): File {
        val file = newFile("csv")
        FileWriter(file).use { w ->
            w.appendLine("detected_at,icao24,callsign,country,operator,type,confidence,latitude,longitude,altitude_m,velocity_ms,track_deg,region,reason")
            for (r in rows) {
                w.appendLine(listOf(
                    timeFmt.format(Date(r.detectedAt)),
                    r.icao24,
                    csvSafe(r.callsign),
                    csvSafe(r.country),
                    csvSafe(r.operator),
                    csvSafe(r.typeHint),
                    r.confidence,
                    r.latitude?.toString() ?: "",
                    r.longitude?.toString() ?: "",
                    r.altitudeM?.toString() ?: "",
                    r.velocityMs?.toString() ?: "",
                    r.track?.toString() ?: "",
                    r.regionId,
                    csvSafe(r.reason)
                ).joinToString(","))
            }
        }
        return file
    }

    fun exportGeoJson(rows: List<DetectionEntity>): File {
        val file = newFile("geojson")
        FileWriter(file).use { w ->
            w.appendLine("{\"type\":\"FeatureCollection\",\"features\":[")
            // Records without both coordinates are dropped before the loop, so the comma check
            // below counts only written features and the array never ends in a trailing comma.
            val features = rows.filter { it.latitude != null && it.longitude != null }
            for ((i, r) in features.withIndex()) {
                w.append("  {\"type\":\"Feature\",")
                // GeoJSON positions are written longitude first, then latitude.
                w.append("\"geometry\":{\"type\":\"Point\",\"coordinates\":[${r.longitude},${r.latitude}]},")
                w.append("\"properties\":{")
                w.append("\"icao24\":\"${r.icao24}\",")
                w.append("\"callsign\":\"${jsonSafe(r.callsign)}\",")
                w.append("\"country\":\"${jsonSafe(r.country)}\",")
                w.append("\"operator\":\"${jsonSafe(r.operator)}\",")
                w.append("\"type\":\"${jsonSafe(r.typeHint)}\",")
                w.append("\"confidence\":\"${r.confidence}\",")
                // Missing numbers become the bare JSON literal null, while confidence is always
                // written as a quoted string.
                w.append("\"altitude_m\":${r.altitudeM ?: "null"},")
                w.append("\"velocity_ms\":${r.velocityMs ?: "null"},")
                w.append("\"track_deg\":${r.track ?: "null"},")
                w.append("\"region\":\"${r.regionId}\",")
                w.append("\"detected_at\":\"${timeFmt.format(Date(r.detectedAt))}\",")
                w.append("\"reason\":\"${jsonSafe(r.reason)}\"")
                w.append("}}")
                // Every feature except the last gets a comma; an empty list yields an empty
                // features array.
                if (i < features.lastIndex) w.append(",")
                w.appendLine()
            }
            w.appendLine("]}")
        }
        return file
    }

    fun exportKml(rows: List<DetectionEntity>): File {
        val file = newFile("kml")
        FileWriter(file).use { w ->
            w.appendLine("""<?xml version="1.0" encoding="UTF-8"?>""")
            w.appendLine("""<kml xmlns="http://www.opengis.net/kml/2.2"><Document>""")
            w.appendLine("<name>Детектор летающих кабачков — экспорт</name>")
            for (r in rows) {
                // A record is skipped unless it has both coordinates, and a missing altitude is
                // written as 0.0 in the coordinate triple.
                if (r.latitude == null || r.longitude == null) continue
                // The placemark name falls back to icao24 when callsign is null.
                val name = xmlSafe("${r.callsign ?: r.icao24} — ${r.operator}")
                val desc = xmlSafe("ICAO: ${r.icao24}; type: ${r.typeHint}; alt: ${r.altitudeM} m; vel: ${r.velocityMs} m/s; reason: ${r.reason}; at ${timeFmt.format(Date(r.detectedAt))}")
                w.appendLine("<Placemark>")
                w.appendLine("  <name>$name</name>")
                w.appendLine("  <description>$desc</description>")
                w.appendLine("  <Point><coordinates>${r.longitude},${r.latitude},${r.altitudeM ?: 0.0}</coordinates></Point>")
                w.appendLine("</Placemark>")
            }
            w.appendLine("</Document></kml>")
        }
        return file
    }

    /** Интент ACTION_SEND для передачи файла другим приложениям с правом чтения. */
    fun share(file: File, mime: String): Intent {
        // The authority is the package name plus ".fileprovider", and FileProvider throws
        // IllegalArgumentException for a file outside its configured paths.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        return Intent(Intent.ACTION_SEND).apply {
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this flag the receiving app could not open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    private fun newFile(ext: String): File {
        // mkdirs returns false when the directory already exists, and that result is ignored.
        val dir = File(context.filesDir, "reports").apply { mkdirs() }
        // The stamp has one-second resolution, in the form yyyyMMdd-HHmmss.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        return File(dir, "lanvavo-export-$stamp.$ext")
    }

    private fun csvSafe(s: String?): String {
        val v = s ?: ""
        // A value is quoted only if it contains a comma, quote, CR or LF, and inner quotes are
        // doubled, so a"b,c becomes "a""b,c".
        return if (v.any { it == ',' || it == '"' || it == '\n' || it == '\r' })
            "\"${v.replace("\"", "\"\"")}\""
        else v
    }

    private fun jsonSafe(s: String?): String {
        val v = s ?: ""
        // Backslashes are replaced first so the backslashes added before quotes are not doubled;
        // line breaks become spaces rather than escape sequences.
        return v.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " ").replace("\r", " ")
    }

    private fun xmlSafe(s: String?): String {
        val v = s ?: ""
        // The ampersand is replaced first so the entities added for < and > are not escaped again,
        // so <a & b> becomes &lt;a &amp; b&gt;.
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    }
}

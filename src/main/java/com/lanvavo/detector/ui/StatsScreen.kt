/*
 * Shows statistics for a list of detection records: the total count, a bar chart of detections per
 * day for the last 14 days, a bar chart per hour of day, and a bar list of the most frequent
 * operators. StatsScreen passes the list to aggregate, which buckets timestamps with one reused
 * Calendar in the default time zone and tallies operators. aggregate returns three lists of label
 * and count pairs. BarChart draws each list on a Canvas, scaled to that list's own largest count.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lanvavo.detector.data.DetectionEntity
import java.util.HashMap

@Composable
fun StatsScreen(detections: List<DetectionEntity>) {
    // The Triple is split into day, hour and operator lists; remember keyed on detections
    // recomputes them only when a list that is not equal to the previous one arrives.
    val (byDay, byHour, topOps) = remember(detections) { aggregate(detections) }

    Column(Modifier.padding(16.dp).fillMaxWidth()) {
        Text("Статистика", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Spacer(Modifier.size(4.dp))
        Text(
            "Всего наблюдений: ${detections.size}",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.size(16.dp))

        // --- Дни ---
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
            Column(Modifier.padding(12.dp)) {
                Text("По дням (последние 14)", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.size(8.dp))
                BarChart(byDay, height = 120.dp, color = Color(0xFF2E7D32))
            }
        }

        Spacer(Modifier.size(12.dp))

        // --- Часы ---
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
            Column(Modifier.padding(12.dp)) {
                Text("Активность по часам суток", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.size(8.dp))
                BarChart(byHour, height = 110.dp, color = Color(0xFF1976D2))
                Spacer(Modifier.size(4.dp))
                Row(Modifier.fillMaxWidth()) {
                    listOf("0", "6", "12", "18", "23").forEach { h ->
                        Text(h, modifier = Modifier.padding(horizontal = 8.dp), style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }

        Spacer(Modifier.size(12.dp))

        // --- Операторы ---
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
            Column(Modifier.padding(12.dp)) {
                Text("Топ-операторы", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.size(8.dp))
                // For an empty list the fallback is 1, so the width fraction below never divides
                // by zero.
                val maxV = (topOps.maxOfOrNull { it.second } ?: 1).coerceAtLeast(1)
                // opList is already sorted by count, highest first, so this keeps the eight
                // largest.
                topOps.take(8).forEach { (op, count) ->
                    Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(op, modifier = Modifier.fillMaxWidth(0.55f), style = MaterialTheme.typography.bodySmall)
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(count * 0.85f / maxV)
                                .height(14.dp)
                                .background(Color(0xFF558B2F))
                        )
                        Spacer(Modifier.size(6.dp))
                        Text("$count", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                    }
                }
                // This shows only when no detections exist; the loop above then draws nothing.
                if (topOps.isEmpty()) {
                    Text("Нет данных", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}

@Composable
private fun BarChart(data: List<Pair<String, Int>>, height: Dp, color: Color) {
    // Coercing to at least 1 keeps an all-zero list drawable as zero-height bars instead of
    // dividing by zero.
    val maxV = (data.maxOfOrNull { it.second } ?: 1).coerceAtLeast(1).toFloat()
    Canvas(modifier = Modifier.fillMaxWidth().height(height)) {
        val w = size.width
        val h = size.height
        // Each value gets an equal slot: 70% bar, 30% gap, with half the gap on each side. For
        // example, with a width of 280 and 14 values, step is 20, barW is 14 and gap is 6, so bar
        // 1 starts at x = 23.
        val step = w / data.size.coerceAtLeast(1)
        val barW = step * 0.7f
        val gap = step * 0.3f
        data.forEachIndexed { i, (_, v) ->
            val barH = (v / maxV) * (h - 4f)
            drawRect(
                color = color,
                topLeft = Offset(x = i * (barW + gap) + gap / 2f, y = h - barH),
                size = Size(barW, barH)
            )
        }
        // ось X
        drawLine(
            color = Color.Gray,
            start = Offset(0f, h),
            end = Offset(w, h),
            strokeWidth = 1.5f
        )
    }
}

private fun aggregate(items: List<DetectionEntity>): Triple<List<Pair<String, Int>>, List<Pair<String, Int>>, List<Pair<String, Int>>> {
    val loc = java.util.Locale.getDefault()
    val df = java.text.SimpleDateFormat("dd.MM", loc)
    // The keys are local-midnight millis, so the sorted map yields the days in order, oldest
    // first.
    val byDay = sortedMapOf<Long, Int>()
    val byHour = IntArray(24)
    val topOps = HashMap<String, Int>()
    val c = java.util.Calendar.getInstance()
    // по дням — последние 14 дней
    val now = System.currentTimeMillis()
    // The 14 days are seeded first so that days with no detections still appear with zero; i = 13
    // is 13 days ago and i = 0 is today.
    for (i in 13 downTo 0) {
        c.timeInMillis = now - i * 86400000L
        c.set(java.util.Calendar.HOUR_OF_DAY, 0)
        c.set(java.util.Calendar.MINUTE, 0)
        c.set(java.util.Calendar.SECOND, 0)
        c.set(java.util.Calendar.MILLISECOND, 0)
        byDay[c.timeInMillis] = 0
    }
    items.forEach {
        c.timeInMillis = it.detectedAt
        // The hour bucket counts every item, however old, unlike the day buckets.
        byHour[c.get(java.util.Calendar.HOUR_OF_DAY)]++
        // день
        c.set(java.util.Calendar.HOUR_OF_DAY, 0)
        c.set(java.util.Calendar.MINUTE, 0)
        c.set(java.util.Calendar.SECOND, 0)
        c.set(java.util.Calendar.MILLISECOND, 0)
        val key = c.timeInMillis
        // Only items whose midnight matches a seeded day are counted; older or future items are
        // skipped here but still counted by hour and operator.
        if (byDay.containsKey(key)) byDay[key] = byDay.getValue(key) + 1
        topOps[it.operator] = (topOps[it.operator] ?: 0) + 1
    }
    // The labels use the day.month format, and the days keep the map's chronological order.
    val dayList = byDay.map { (k, v) -> df.format(java.util.Date(k)) to v }
    val hourList = (0..23).map { it.toString() to byHour[it] }
    // sortedByDescending is stable, so operators with equal counts keep the HashMap's iteration
    // order, which is not defined.
    val opList = topOps.entries.sortedByDescending { it.value }.map { it.key to it.value }
    return Triple(dayList, hourList, opList)
}

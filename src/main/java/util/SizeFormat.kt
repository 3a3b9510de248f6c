package util

import java.util.Locale

/** A byte count for display, such as "512 B", "1.5 KB" or "2.0 GB". */
fun formatSize(bytes: Long): String {
    // Below 1024 there is no decimal, and negatives land here too, e.g. "-5 B".
    if (bytes < 1024) return "$bytes B"
    var value = bytes.toDouble()
    var unit = 0
    // Each pass divides by 1024; 1536 gives "1.5 KB". The loop stops at TB, so 2048 TB shows as
    // "2048.0 TB".
    while (value >= 1024 && unit < UNITS.size - 1) {
        value /= 1024
        unit++
    }
    return String.format(Locale.ROOT, "%.1f %s", value, UNITS[unit])
}

private val UNITS = listOf("B", "KB", "MB", "GB", "TB")

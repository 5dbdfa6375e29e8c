package net.norlario.colmapp.clean.usecases.settings

class VersionComparator {

    /**
     * Returns true if oldVersion is greater than or equal to newVersion, comparing part by part, false otherwise.
     */
    fun isGreaterOrEqualThan(oldVersion: String, newVersion: String): Boolean {
        val oldParts = extractVersion(oldVersion)
        val newParts = extractVersion(newVersion)

        var isGreaterOrEqual = true

        // A missing part counts as 0, so "1.2" against "1.2.5" compares 0 with 5 and returns
        // false.
        for (i in 0 until maxOf(oldParts.size, newParts.size)) {
            val oldPart = oldParts.getOrElse(i) { 0 }
            val newPart = newParts.getOrElse(i) { 0 }
            if (oldPart != newPart) {
                isGreaterOrEqual = oldPart > newPart
                break
            }
        }

        return isGreaterOrEqual
    }

    private fun extractVersion(version: String): List<Int> {
        // A part that is not a number, such as "beta", counts as 0.
        return version.split(".").map { it.toIntOrNull() ?: 0 }
    }

}

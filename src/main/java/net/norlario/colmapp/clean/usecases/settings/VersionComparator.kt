package net.norlario.colmapp.clean.usecases.settings

class VersionComparator {

    /**
     * Returns true if oldVersion is greater than or equal to newVersion, comparing part by part, false otherwise.
     */
    fun isGreaterOrEqualThan(oldVersion: String, newVersion: String): Boolean {
        val oldParts = extractVersion(oldVersion)
        val newParts = extractVersion(newVersion)

        var isOlderOrEqual = true

        // zip stops at the shorter list, so "1.2" against "1.2.5" counts as equal and returns
        // true.
        for ((oldPart, newPart) in oldParts.zip(newParts)) {
            if (oldPart != newPart) {
                isOlderOrEqual = oldPart > newPart
                break
            }
        }

        return isOlderOrEqual
    }

    private fun extractVersion(version: String): List<Int> {
        // A part that is not a number, such as "beta", counts as 0.
        return version.split(".").map { it.toIntOrNull() ?: 0 }
    }

}

package util

import java.util.Locale

object DomainUtils {
    /** The domain suffix of the device's country, such as ".in"; ".com" when it has none. */
    fun localDomainSuffix(): String {
        // Empty for a locale that has only a language.
        val country = Locale.getDefault().country
        // "IN" becomes ".in"; ROOT keeps the lowercasing the same in every locale.
        return if (country.isBlank()) ".com" else "." + country.lowercase(Locale.ROOT)
    }
}

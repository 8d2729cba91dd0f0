package fr.zenberel.modules.mountainweather.core.model

import java.io.Serializable

/**
 * Free-text weather bulletin; each section may be absent.
 */
class Bulletin : Serializable {

    private var comment: String? = null
    private var today: String? = null
    private var tomorrow: String? = null
    private var week: String? = null

    fun getComment(): String? {
        return comment
    }

    fun getToday(): String? {
        return today
    }

    fun getTomorrow(): String? {
        return tomorrow
    }

    fun getWeek(): String? {
        return week
    }

    /**
     * Returns true when every bulletin text is null or blank.
     */
    fun isEmpty() = (getComment().isNullOrBlank() && getToday().isNullOrBlank() && getTomorrow().isNullOrBlank() && getWeek().isNullOrBlank())
}

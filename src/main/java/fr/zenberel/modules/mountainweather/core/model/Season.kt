/*
 * Two seasons, summer and winter, with no codes or resources attached.
 */
package fr.zenberel.modules.mountainweather.core.model

enum class Season {
    SUMMER,
    WINTER
}

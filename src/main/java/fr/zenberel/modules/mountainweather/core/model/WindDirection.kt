package fr.zenberel.modules.mountainweather.core.model

// The angle is a rotation in degrees for each direction.
enum class WindDirection(val angle: Int) {
    /** Unknown */
    UNDEF(0),
    /** North */
    NORTH(180),
    /** South */
    SOUTH(0),
    /** East */
    EAST(270),
    /** West */
    WEST(90),
    /** North-east */
    NORTH_EAST(225),
    /** North-west */
    NORTH_WEST(135),
    /** South-east */
    SOUTH_EAST(315),
    /** South-west */
    SOUTH_WEST(45),
    /** Turning */
    TURNING(0);
}

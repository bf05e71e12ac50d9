package camera

import kotlin.math.max
import kotlin.math.min

/** A size told by its long and short side, whichever way it is turned. */
class SmartSize(width: Int, height: Int) {
    val longSide = max(width, height)
    val shortSide = min(width, height)
}

/*
 * Ad states reported to Unity. Unity reads the ordinal, so the order of the constants is part of
 * the contract: Display 0, Close 1, DisplayFailed 2, Completed 3, Rewarded 4.
 */
package syvitor.ad

enum class AdCallBackState {
    Display,
    Close,
    DisplayFailed,
    Completed,
    Rewarded,
}

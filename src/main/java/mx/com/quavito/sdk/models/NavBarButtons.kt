/*
 * Navigation bar targets, each with a numeric id from 1 for ALL to 4 for RECENT.
 */
package mx.com.quavito.sdk.models

enum class NavBarButtons(val idReport: Int) {
    ALL(1),
    HOME(2),
    BACK(3),
    RECENT(4)
}

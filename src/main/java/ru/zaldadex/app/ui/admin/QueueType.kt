/*
 * Lists the admin queue kinds, each paired with its Russian label text.
 */
package ru.zaldadex.app.ui.admin

enum class QueueType(val label: String) {
    DRIVERS("Водители"),
    VEHICLES("Авто"),
    SOS("SOS"),
    REPORTS("Жалобы"),
    FRAUD("Фрод"),
}

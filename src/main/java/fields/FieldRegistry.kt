package fields

import app.metadata.FieldMapping

/** The contact fields the app reads and writes, and how each one fares in a vCard. */
class FieldRegistry {
    /**
     * ContactsRepository reads only the data columns listed here, so a column left out is not read
     * for the sync or the backup. The tag mimetype must stay equal to the one
     * ReportCategoriesRequest filters on. The last three entries have no vCard property.
     */
    val fieldMappings: List<FieldMapping> = listOf(
        FieldMapping("vnd.android.cursor.item/name", "Имя", true, "N", listOf("data1", "data2", "data3", "data4", "data5", "data6"), false, null),
        FieldMapping("vnd.android.cursor.item/phone_v2", "Телефон", true, "TEL", listOf("data1", "data2", "data3"), true, "Пользовательская метка типа"),
        FieldMapping("vnd.android.cursor.item/email_v2", "Email", true, "EMAIL", listOf("data1", "data2", "data3"), true, "Пользовательская метка типа"),
        FieldMapping("vnd.android.cursor.item/postal-address_v2", "Адрес", true, "ADR", listOf("data2", "data4", "data5", "data7", "data8", "data9", "data10"), false, null),
        FieldMapping("vnd.android.cursor.item/organization", "Организация", true, "ORG", listOf("data1", "data4", "data5"), false, null),
        FieldMapping("vnd.android.cursor.item/contact_event", "Событие", true, "BDAY", listOf("data1", "data2"), true, "События кроме дня рождения"),
        FieldMapping("vnd.android.cursor.item/website", "Сайт", true, "URL", listOf("data1"), false, null),
        FieldMapping("vnd.android.cursor.item/note", "Заметка", true, "NOTE", listOf("data1"), false, null),
        FieldMapping("vnd.android.cursor.item/nickname", "Псевдоним", true, "NICKNAME", listOf("data1"), false, null),
        FieldMapping("vnd.android.cursor.item/vnd.ru.zenlalia.yasync.tag", "Тег", true, "CATEGORIES", listOf("data1"), false, null),
        FieldMapping("vnd.android.cursor.item/im", "Мессенджер", false, null, listOf("data1", "data5", "data6"), true, "Нет в vCard 3.0"),
        FieldMapping("vnd.android.cursor.item/relation", "Связь", false, null, listOf("data1", "data2"), true, "Нет в vCard 3.0"),
        FieldMapping("vnd.android.cursor.item/group_membership", "Группа", false, null, listOf("data1"), true, "Нет в vCard 3.0"),
    )
}

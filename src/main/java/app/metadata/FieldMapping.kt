package app.metadata

/**
 * Описывает поддержку поля при экспорте в vCard
 * 
 * @property mimeType MIME-тип поля
 * @property displayName Отображаемое имя
 * @property isVCardSupported Поддерживается ли экспорт в vCard
 * @property vCardProperty Свойство vCard, в которое маппится поле
 * @property dataColumns Список имен полей данных для этого поля
 * @property requiresMetadata Требуется ли сохранение метаданных для этого поля
 * @property lossDescription Описание потери данных при экспорте в vCard
 */
data class FieldMapping(
    val mimeType: String,
    val displayName: String,
    val isVCardSupported: Boolean,
    val vCardProperty: String?,
    val dataColumns: List<String>,
    val requiresMetadata: Boolean,
    val lossDescription: String?
)

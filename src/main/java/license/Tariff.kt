package license

/** A tariff as the licence server lists it: the admin screen's TariffData. */
typealias Tariff = app.admin.TariffData

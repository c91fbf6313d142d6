package com.lanvavo.detector.data

/** Регионы РФ для тревог — строго по одному на субъект, без групп. */
object AlertRegions {
    /** Спец-регион «вся РФ». */
    const val ALL_ID = "all"
    /**
     * ALL is kept out of SUBJECTS and is only prepended in PICKER, so code iterating SUBJECTS
     * never sees the "all" region.
     */
    val ALL = AlertRegion(ALL_ID, "Вся РФ")

    /**
     * Ids must be unique and must not equal ALL_ID. titleOf answers "all" before searching this
     * list, so such an entry could never be named.
     */
    val SUBJECTS: List<AlertRegion> = listOf(
        // Новые территории и зоны боевых действий
        AlertRegion("dnr", "ДНР"),
        AlertRegion("lnr", "ЛНР"),
        AlertRegion("zaporizhzhia", "Запорожская обл."),
        AlertRegion("kherson", "Херсонская обл."),
        // Приграничье
        AlertRegion("belgorod", "Белгородская обл."),
        AlertRegion("kursk", "Курская обл."),
        AlertRegion("bryansk", "Брянская обл."),
        AlertRegion("voronezh", "Воронежская обл."),
        AlertRegion("rostov", "Ростовская обл."),
        AlertRegion("krasnodar", "Краснодарский край"),
        AlertRegion("crimea", "Крым"),
        AlertRegion("sevastopol", "Севастополь"),
        // Крупные метро и субъекты
        AlertRegion("moscow", "Москва и область"),
        AlertRegion("spb", "СПб и Ленобласть"),
        AlertRegion("tula", "Тульская обл."),
        AlertRegion("kaluga", "Калужская обл."),
        AlertRegion("oryol", "Орловская обл."),
        AlertRegion("lipetsk", "Липецкая обл."),
        AlertRegion("tambov", "Тамбовская обл."),
        AlertRegion("ryazan", "Рязанская обл."),
        AlertRegion("smolensk", "Смоленская обл."),
        AlertRegion("pskov", "Псковская обл."),
        AlertRegion("tver", "Тверская обл."),
        AlertRegion("volgograd", "Волгоградская обл."),
        AlertRegion("astrakhan", "Астраханская обл."),
        AlertRegion("saratov", "Саратовская обл."),
        AlertRegion("samara", "Самарская обл."),
        AlertRegion("tatarstan", "Татарстан"),
        AlertRegion("nnov", "Нижегородская обл."),
        AlertRegion("stavropol", "Ставропольский край"),
        AlertRegion("adygea", "Адыгея"),
        AlertRegion("mordovia", "Мордовия"),
        AlertRegion("penza", "Пензенская обл."),
        AlertRegion("orenburg", "Оренбургская обл."),
        AlertRegion("kaliningrad", "Калининградская обл."),
        AlertRegion("murmansk", "Мурманская обл."),
    )

    /** Для экрана выбора: «вся РФ» сверху, затем по субъектам. */
    val PICKER: List<AlertRegion> = listOf(ALL) + SUBJECTS

    /** Название по id: «Вся РФ» для null/all, иначе название субъекта или «РФ». */
    fun titleOf(id: String?): String = when (id) {
        // Both null and "all" give the whole-country title. Ids are matched exactly and
        // case-sensitively, so "Moscow" or any unlisted id falls to "РФ", not "Вся РФ". The first
        // SUBJECTS entry with that id wins.
        null, ALL_ID -> ALL.title
        else -> SUBJECTS.firstOrNull { it.id == id }?.title ?: "РФ"
    }
}

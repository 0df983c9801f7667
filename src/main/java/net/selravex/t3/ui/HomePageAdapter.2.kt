package net.selravex.t3.ui

/**
 * These values equal the ItemShape ordinals (RECT 0, CIRCLE 1, SQUARE 2).
 */
private const val itemTypeRect = 0
private const val itemTypeCircle = 1
private const val itemTypeSquare = 2

/**
 * Fixed sample tiles grouped by shape: two RECT, then eight SQUARE, then four CIRCLE. Several
 * tiles carry an empty route string.
 */
fun createTestData():List<HomeItemConfigBean> {
    return listOf(
        HomeItemConfigBean(
            ItemShape.RECT,
            "#C13324",
            "mini-app://net.selravex.t3/counter?input=张三你好",
            "特殊处理"
        ),
        HomeItemConfigBean(ItemShape.RECT, "#104498", "mini-app://net.selravex.t3/jianhuo", "商品查询"),

        HomeItemConfigBean(ItemShape.SQUARE, "#FFFFFF", "mini-app://net.selravex.t3/simplelist", "文案"),
        HomeItemConfigBean(ItemShape.SQUARE, "#FFFFFF", "t3://net.selravex.t3/page/setting", "设置\n更新"),
        HomeItemConfigBean(ItemShape.SQUARE, "#F59443", "", "拣货\n归还"),
        HomeItemConfigBean(ItemShape.SQUARE, "#FFFFFF", "", "拣货\n归还"),
        HomeItemConfigBean(ItemShape.SQUARE, "#F59443", "", "移库"),
        HomeItemConfigBean(ItemShape.SQUARE, "#34A669", "", "移库\n二"),
        HomeItemConfigBean(ItemShape.SQUARE, "#FFFFFF", "", "盘点"),
        HomeItemConfigBean(ItemShape.SQUARE, "#F59443", "", "快速\n登记"),

        HomeItemConfigBean(ItemShape.CIRCLE, "#F59443", "", "商品查询"),
        HomeItemConfigBean(ItemShape.CIRCLE, "#FFFFFF", "", "拣货"),
        HomeItemConfigBean(ItemShape.CIRCLE, "#F59443", "", "拣货"),
        HomeItemConfigBean(ItemShape.CIRCLE, "#FFFFFF", "", "拣货"),
    )
}

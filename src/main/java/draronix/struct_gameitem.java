package draronix;

/**
 * 游戏物品数据（gameitem ini 的一行）
 */
public class struct_gameitem {
	public int itemid;
	public int price;
}

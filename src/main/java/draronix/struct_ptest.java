package draronix;

/**
 * 生词测试数据（phrasetest ini 的一行）
 */
public class struct_ptest {
	public String phrase;
	public int lessonindex;
	public int type;
	public String right;
	public String wrong;
	public int bigtype;
}

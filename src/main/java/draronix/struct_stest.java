package draronix;

/**
 * 生句测试数据（sentencetest ini 的一行）
 */
public class struct_stest {
	public String sentence;
	public int lessonindex;
	public int type;
	public String right;
	public String wrong;
	public int s_end;
	public int num;
	public int maxnum;
	public int bigtype;
}

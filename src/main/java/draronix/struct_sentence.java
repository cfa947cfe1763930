package draronix;

/**
 * 生句数据（sentence ini 的一行），s_end1-4 为各行结束的字数
 */
public class struct_sentence {
	public String sentence;
	public int lindex;
	public int sindex;
	public String soundname;
	public int s_end1;
	public int s_end2;
	public int s_end3;
	public int s_end4;
}

package draronix;

/**
 * 声音辨词测试的一道题：答案与四个选项的单词序号
 */
public class struct_soundtest {
	public int resutlid;
	public int select_1;
	public int select_2;
	public int select_3;
	public int select_4;
	public boolean isright;
}

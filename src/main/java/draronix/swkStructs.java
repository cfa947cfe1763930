/*
 * Holds one lesson's word, phrase and sentence tables and builds quiz rounds from them. loadInis
 * reads six ini tables, each a text file of '!'-separated rows. Lesson 1 comes from raw resources
 * and other lessons come from the download directory. Each private loader then rebuilds one public
 * list. create_soundtest and create_testcon each build five questions from those lists with the
 * same redraw-until-distinct loop, and reset their public question index to 1. All lists and
 * counters are public mutable fields, and create_testcon expects loadInis to have filled the
 * phrase and sentence test lists first.
 */
package draronix;

import android.content.Context;

import cn.cheerz.swkd3mi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class swkStructs {
	private Context avContext;
	public ArrayList<struct_wordpic> 	hz_wordpic = new ArrayList<struct_wordpic>();	//界面词句
	public ArrayList<struct_word> 		hz_word = new ArrayList<struct_word>();			//单词数据
	public ArrayList<struct_phrase> 	hz_phrase = new ArrayList<struct_phrase>();		//生词数据
	public ArrayList<struct_sentence> 	hz_sentence = new ArrayList<struct_sentence>();	//生句数据
	public ArrayList<struct_ptest>		hz_ptest = new ArrayList<struct_ptest>();		//生词测试数据
	public ArrayList<struct_stest>		hz_stest = new ArrayList<struct_stest>();		//生句测试数据
	public ArrayList<struct_testcon>	hz_test_con = new ArrayList<struct_testcon>();	//测试的试题
	public ArrayList<struct_soundtest>	hz_sound_t_con = new ArrayList<struct_soundtest>();	//声音辨词测试
	public ArrayList<struct_gameitem> 	hz_gameitem = new ArrayList<struct_gameitem>();	//游戏物品数据
	
	/**
	 * Of these fields, only hz_testindex, hz_testgrade and hz_sound_testindex are written in this
	 * class, each by one of the two generators; isfirstgo is only set, to true, by the
	 * constructor.
	 */
	public int wordindex;		//单词的当前的索引值
	public int phraseindex;		//词句的当前的索引值
	public int sentenceindex;	//生句的当前的索引值
	public int lessonindex;		//生句的当前的课的索引值
	public int roomindex;		//房间的索引值
	public int starnum;			//玩家的星星数
	public int lesson_pnum;		//每课的词句的数量
	public int lesson_snum;		//每课的句子的数量
	public boolean isfirstgo;		//是否第一次进入
	public int hz_home_page_btn_value;//主界面上哪个按钮是按下去的值
	public int hz_testindex;		//测试的当前的索引值
	public int hz_sound_testindex;	//声音测试的当前的索引值
	public int hz_testgrade;		//测试的成绩
	public int hz_gameitemnum;	//游戏的物品数量
	
	/**
	 * The context is kept for the raw-resource reads in loadini(int).
	 */
	public swkStructs(Context context){
		avContext = context;
		isfirstgo = true;
	}
	
	/**
	 * 读取ini文件
	 * @param nLessonIndex 课程号
	 */
	public void loadInis(int nLessonIndex){
		// Lesson 1 is bundled as raw resources; every other lesson is read from files under the
		// download directory.
		if(nLessonIndex == 1){
			loadwordpic(loadini(R.raw.wordpic_1));//界面词句
			loadword(loadini(R.raw.word_1));		//单词数据
			loadphrase(loadini(R.raw.phrase_1));	//生词数据
			loadsentence(loadini(R.raw.sentence_1));//生句数据
			loadptest(loadini(R.raw.phrasetest_1));	//生词测试数据
			loadstest(loadini(R.raw.sentencetest_1));//生句测试数据
		}
		else{
			// For lesson 3 this reads getSaveDir() + "hz_3_w/wordpic_3.ini", and the lines below
			// follow the same pattern for the other five tables.
			loadwordpic(loadini(CzDownLoadManager.getSaveDir() + "hz_"+nLessonIndex+"_w" + "/" + "wordpic_" + nLessonIndex +".ini"));//界面词句
			loadword(loadini(CzDownLoadManager.getSaveDir() + "hz_"+nLessonIndex+"_w" + "/" +"word_" + nLessonIndex +".ini"));		//单词数据
			loadphrase(loadini(CzDownLoadManager.getSaveDir() + "hz_"+nLessonIndex+"_w" + "/" + "phrase_" + nLessonIndex +".ini"));	//生词数据
			loadsentence(loadini(CzDownLoadManager.getSaveDir() + "hz_"+nLessonIndex+"_w" + "/" + "sentence_" + nLessonIndex +".ini"));//生句数据
			loadptest(loadini(CzDownLoadManager.getSaveDir() + "hz_"+nLessonIndex+"_w" + "/" + "phrasetest_" + nLessonIndex +".ini"));	//生词测试数据
			loadstest(loadini(CzDownLoadManager.getSaveDir() + "hz_"+nLessonIndex+"_w" + "/" + "sentencetest_" + nLessonIndex +".ini"));//生句测试数据
		}
	}
	
	/**
	 * 读取Resource内Raw文件夹下的ini文件
	 * @param readid
	 * @return
	 */
	public byte[] loadini(int readid){
		// The buffer is sized from available() and filled by a single read; if an IOException is
		// thrown before allocation, null is returned.
		byte[] b =  null;
		InputStream in = avContext.getResources().openRawResource(readid);
		try {
			b = new byte[in.available()];
			in.read(b);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * 读取ini文件全路径
	 * @param path
	 * @return
	 */
	public byte[] loadini(String path){
		byte[] b =  null;
		File file = new File(path);
		// A missing file returns null, so the matching loader skips its work and the list keeps
		// whatever the previous lesson loaded.
		if(file.exists()){
			InputStream in;
			try {
				in = new FileInputStream(file);
				b = new byte[in.available()];
				in.read(b);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}
	
	//处理界面词句数据
	private void loadwordpic(byte[] b){
		// The list is cleared only when data arrived, so null input leaves earlier contents in
		// place.
		if(b != null){
			if(hz_wordpic.size() > 0)
				hz_wordpic.clear();
			// The bytes are decoded with the platform default charset.
			String str = new String(b);
			String[] strLines = str.split("\n");
			for( int i=0; i<strLines.length; i++ )
			{
				struct_wordpic swp; 
				String sTemp;
                // The first character is tested before trimming, so a row must not be blank: split
                // drops trailing empty strings, but an empty line in the middle reaches
                // substring(0, 1) and throws. Rows starting with '#' or '@' are skipped.
                sTemp = strLines[i].substring(0, 1);
                if(!sTemp.equals("#") && !sTemp.equals("@"))
                {
                	// trim removes a trailing '\r' from CRLF files before the split on '!'. Each
                	// row needs at least four columns, so "w!a!b!c" gives word w, pic a, pic1 b
                	// and sound c.
                	String[] strColumns = strLines[i].trim().split( "!" );
                	swp = new struct_wordpic();
                	swp.word = strColumns[0];
                    swp.pic = strColumns[1];
                    swp.pic1 = strColumns[2];
                    swp.sound = strColumns[3];
                    hz_wordpic.add(swp);
                }
			}
		}
	}
	
	//处理单词数据
	private void loadword(byte[] b){
		if(b != null){
			if(hz_word.size() > 0)
				hz_word.clear();
			String str = new String(b);
			String[] strLines = str.split("\n");
			for( int i=0; i<strLines.length; i++ )
			{
				struct_word sw; 
				String sTemp;
                sTemp = strLines[i].substring(0, 1);
                if(!sTemp.equals("#") && !sTemp.equals("@"))
                {
                	String[] strColumns = strLines[i].trim().split( "!" );
                	sw = new struct_word();
                	sw.word = strColumns[0];
                	// Column 1 holds a comma-separated pair; swkdTools.splitWord pieces 1 and 2
                	// are parsed into lindex and sindex, and a non-numeric piece throws
                	// NumberFormatException.
                	sw.lindex = Integer.parseInt( swkdTools.splitWord(strColumns[1], 1, ",").trim());
            		sw.sindex = Integer.parseInt( swkdTools.splitWord(strColumns[1], 2, ",").trim());
                    sw.redname = strColumns[2];
                    sw.soundname = strColumns[3];
                    sw.pyname = strColumns[4];
                    hz_word.add(sw);
                }
			}
		}
	}
	
	//处理生词数据
	private void loadphrase(byte[] b){
		if(b != null){
			if(hz_phrase.size() > 0)
				hz_phrase.clear();
			String str = new String(b);
			String[] strLines = str.split("\n");
			for( int i=0; i<strLines.length; i++ )
			{
				struct_phrase sw; 
				String sTemp;
                sTemp = strLines[i].substring(0, 1);
                if(!sTemp.equals("#") && !sTemp.equals("@"))
                {
                	String[] strColumns = strLines[i].trim().split( "!" );
                	sw = new struct_phrase();
                	sw.phrase = strColumns[0];
                	sw.lindex = Integer.parseInt( swkdTools.splitWord(strColumns[1], 1, ",").trim());
                	sw.sindex = Integer.parseInt( swkdTools.splitWord(strColumns[1], 2, ",").trim());
                    sw.soundname = strColumns[2];
                    sw.picname = strColumns[3];
                    hz_phrase.add(sw);
                }
			}
		}
	}
	
	//处理生句数据
	private void loadsentence(byte[] b){
		if(b != null){
			if(hz_sentence.size() > 0)
				hz_sentence.clear();
			String str = new String(b);
			String[] strLines = str.split("\n");
			for( int i=0; i<strLines.length; i++ )
			{
				struct_sentence sw; 
				String sTemp;
                sTemp = strLines[i].substring(0, 1);
                if(!sTemp.equals("#") && !sTemp.equals("@"))
                {
                	String[] strColumns = strLines[i].trim().split( "!" );
                	sw = new struct_sentence();
                	sw.sentence = strColumns[0];
                	sw.lindex = Integer.parseInt( swkdTools.splitWord(strColumns[1], 1, ",").trim());
                	sw.sindex = Integer.parseInt( swkdTools.splitWord(strColumns[1], 2, ",").trim());
                    sw.soundname = strColumns[2];
                    // Column 3 holds four comma-separated integers that become s_end1 to s_end4.
                    sw.s_end1 = Integer.parseInt( swkdTools.splitWord(strColumns[3], 1, ",").trim());
                    sw.s_end2 = Integer.parseInt( swkdTools.splitWord(strColumns[3], 2, ",").trim());
                    sw.s_end3 = Integer.parseInt( swkdTools.splitWord(strColumns[3], 3, ",").trim());
                    sw.s_end4 = Integer.parseInt( swkdTools.splitWord(strColumns[3], 4, ",").trim());
                    hz_sentence.add(sw);
                }
			}
		}
	}
	
	//处理生词测试数据
	private void loadptest(byte[] b){
		if(b != null){
			if(hz_ptest.size() > 0)
				hz_ptest.clear();
			String str = new String(b);
			String[] strLines = str.split("\n");
			for( int i=0; i<strLines.length; i++ )
			{
				struct_ptest sw; 
				String sTemp;
                sTemp = strLines[i].substring(0, 1);
                if(!sTemp.equals("#") && !sTemp.equals("@"))
                {
                	String[] strColumns = strLines[i].trim().split( "!" );
                	sw = new struct_ptest();
                	sw.phrase = strColumns[0];
                	// Phrase test rows are read from columns 0 to 3, 14 and 15, so each row needs
                	// at least sixteen '!'-separated columns.
                	sw.lessonindex = Integer.parseInt(strColumns[1]);
                	sw.type = Integer.parseInt(strColumns[2]);
                	sw.right = strColumns[3];
                	sw.wrong =  strColumns[14];
                	sw.bigtype = Integer.parseInt(strColumns[15]);
                    hz_ptest.add(sw);
                }
			}
		}
	}
	
	//处理生句测试数据
	private void loadstest(byte[] b){
		if(b != null){
			if(hz_stest.size() > 0)
				hz_stest.clear();
			String str = new String(b);
			String[] strLines = str.split("\n");
			for( int i=0; i<strLines.length; i++ )
			{
				struct_stest sw; 
				String sTemp;
                sTemp = strLines[i].substring(0, 1);
                if(!sTemp.equals("#") && !sTemp.equals("@"))
                {
                	// Sentence test rows use columns 0 to 8, with integers expected in columns 1,
                	// 2 and 5 to 8.
                	String[] strColumns = strLines[i].trim().split( "!" );
                	sw = new struct_stest();
                	sw.sentence = strColumns[0];
                	sw.lessonindex = Integer.parseInt(strColumns[1]);
                	sw.type = Integer.parseInt(strColumns[2]);
                	sw.right = strColumns[3];
                	sw.wrong = strColumns[4];
                	sw.s_end = Integer.parseInt(strColumns[5]);
                	sw.num = Integer.parseInt(strColumns[6]);
                	sw.maxnum = Integer.parseInt(strColumns[7]);
                	sw.bigtype = Integer.parseInt(strColumns[8]);
                    hz_stest.add(sw);
                }
			}
		}
	}
	
	//读取游戏物品ini文件
	public void loadgameitem(Context ct,int gameid){

		// getIdentifier looks up the raw resource named "gameitem_" plus the id at runtime and
		// returns 0 when no such resource exists.
		int readid  = ct.getResources().getIdentifier("gameitem_"+gameid, "raw", ct.getPackageName());
		byte[] b = loadini(readid);
		if(b != null){
			if(hz_gameitem.size() > 0)
				hz_gameitem.clear();
			String str = new String(b);
			String[] strLines = str.split("\n");
			for( int i=0; i<strLines.length; i++ )
			{
				struct_gameitem sw; 
				String sTemp;
                sTemp = strLines[i].substring(0, 1);
                if(!sTemp.equals("#") && !sTemp.equals("@"))
                {
                	String[] strColumns = strLines[i].trim().split( "!" );
                	sw = new struct_gameitem();
                	sw.itemid = Integer.parseInt(strColumns[0]);
                	sw.price = Integer.parseInt(strColumns[1]);
                	hz_gameitem.add(sw);
                }
			}
		}
	}
	
	//创建声音测试语句
	public void create_soundtest(int lindex){
		// l_array holds five distinct lesson numbers, temp_array holds the four choices for one
		// question, and index_array holds a shuffle order.
		int l_array[] = new int[5];
		int temp_array[] = new int[4];
		int index_array[] = new int[4];
		int int_temp;
		if(hz_sound_t_con.size() > 0)
			hz_sound_t_con.clear();
		// Review mode: each of the five questions comes from a different lesson among 0 to 9.
		if(lindex == 0){		//综合复习
			int i,j=0,k=0;
			int sum = -1;
			for(i=0;i<5;i++){
				// Redraw loop: sum goes from -1 to 0, counts matches with earlier entries and
				// forces a new draw until there is none; for example, a second draw of 4 after a
				// first draw of 4 is redrawn.
				l_array[i] = (int)(Math.random() * 1000000) % 10;
				sum = -1;
				while(sum != 0){
					if(sum == -1)
						sum = 0;
					for(j=0;j<i;j++){
						if(l_array[i] == l_array[j])
							sum++;
					}
					if(sum == 0)
						break;
					sum = -1;
					l_array[i] = (int)(Math.random() * 1000000) % 10;
				}
			}
			for(i=0;i<5;i++){
				for(k = 0;k<4;k++){
					// Choices come from the five ids of one lesson; lesson 3 gives ids 15 to 19.
					// Four distinct ones are drawn, so one id is left out.
					temp_array[k] = l_array[i]*5 + (int)(Math.random() * 1000000) % 5;
					sum = -1;
					while(sum != 0){
						if(sum == -1)
							sum = 0;
						for(j=0;j<k;j++){
							if(temp_array[k] == temp_array[j])
								sum++;
						}
						if(sum == 0)
							break;
						sum = -1;
						temp_array[k] = l_array[i]*5 + (int)(Math.random() * 1000000) % 5;
					}
				}
				// The answer is one of the four drawn choices, picked at random.
				int_temp = (int)(Math.random() * 1000000) % 4;
				struct_soundtest tempCon = new struct_soundtest();
				tempCon.resutlid = temp_array[int_temp];
				tempCon.select_1 = temp_array[0];
				tempCon.select_2 = temp_array[1];
				tempCon.select_3 = temp_array[2];
				tempCon.select_4 = temp_array[3];
				tempCon.isright = false;
				hz_sound_t_con.add(tempCon);
			}
		}
		else{		//某课测试
			int i,j,k;
			for(i = 0; i < 5; i++){
				struct_soundtest tempCon = new struct_soundtest();
				// Lesson mode: question i asks for the lesson's i-th id; for lesson 2 these are
				// ids 5 to 9.
				tempCon.resutlid = (lindex - 1) * 5 + i;
				// int_temp picks the one other id of the lesson that is left out of the choices.
				int_temp = (int)(Math.random() * 1000000) % 5;
				while(int_temp == i)
					int_temp = (int)(Math.random() * 1000000) % 5;
				// The answer goes in slot 0 and the three remaining ids fill slots 1 to 3. For
				// lesson 2, i=1 and int_temp=3, this gives {6, 5, 7, 9}.
				temp_array[0] = (lindex - 1) * 5 + i;
				int int_temp1 = 1;
				for(j=0;j<5;j++){
					if(j != int_temp && j != i){
						temp_array[int_temp1] = (lindex - 1) * 5 + j;
						int_temp1++;
					}
				}
				int sum = -1;
				// index_array becomes a random permutation of 0 to 3, which shuffles the answer
				// into a random position.
				for(k = 0; k < 4; k++){
					index_array[k] = (int)(Math.random() * 1000000) % 4;
					sum = -1;
					while(sum != 0){
						if(sum == -1)
							sum = 0;
						for(j=0;j<k;j++){
							if(index_array[k] == index_array[j])
								sum++;
						}
						if(sum == 0)
							break;
						sum = -1;
						index_array[k] = (int)(Math.random() * 1000000) % 4;
					}
				}
				tempCon.select_1 = temp_array[index_array[0]];
				tempCon.select_2 = temp_array[index_array[1]];
				tempCon.select_3 = temp_array[index_array[2]];
				tempCon.select_4 = temp_array[index_array[3]];
				tempCon.isright = false;
				hz_sound_t_con.add(tempCon);
			}
		}
		// Questions are counted from 1.
		hz_sound_testindex = 1;
	}
		
	//产生测试语句
	public void create_testcon(int lesson_test){
		int type_array[] = new int[5];
		int l_p_testnum = 0;
		int l_s_testnum = 0;
		int p_type = 0;
		int s_type = 0;
		int i,j,tc,con_index,tmp_typenum,tmp_int;
		// Five blank entries are created first so get(con_index) has a slot to fill. Any slot that
		// no row matches keeps its default values.
		if(hz_test_con.size() > 0)
			hz_test_con.clear();
		for(tc = 0; tc < 5; tc++)
			hz_test_con.add(new struct_testcon());
		
		if(lesson_test > 0){//某课测试
			//取得该课的生词测试类型
			for(i=0;i<hz_ptest.size();i++){
				struct_ptest pt = hz_ptest.get(i);
				if(pt != null){
					if(pt.lessonindex == lesson_test){
						l_p_testnum++;
						if(p_type < pt.type)
							p_type = pt.type;
					}
				}
			}
			//取得课程序号的生句类型
			for(i=0;i<hz_stest.size();i++){
				struct_stest st = hz_stest.get(i);
				if(st != null){
					if(st.lessonindex == lesson_test){
						l_s_testnum++;
						if(s_type < st.type)
							s_type = st.type;
					}
				}
			}
			// Five distinct values are drawn from 1 to all_type. This needs all_type of at least
			// 5, or the redraw loop never ends; if all_type is 0, the modulo throws
			// ArithmeticException.
			int all_type = p_type + s_type;
			//产生不重复的 1-all_type的数
			for(i=0;i<5;i++){
				type_array[i] = -1;
			}
			
			int sum = -1;
			
			for(i=0;i<5;i++){
				type_array[i] = (int)(Math.random() * 1000000) % all_type + 1;
				sum = -1;
				while(sum != 0){
					if(sum == -1)
						sum = 0;
					for(j=0;j<i;j++){
						if(type_array[i] == type_array[j])
							sum++;
					}
					if(sum == 0)
						break;
					sum = -1;
					type_array[i] = (int)(Math.random() * 1000000) % all_type + 1;
				}
			}
			con_index = 0;
			for(i=0;i<5;i++){
				// Types are numbered phrases first, then sentences. With p_type 3 and s_type 4, a
				// draw of 5 picks sentence type 2.
				if(type_array[i] < p_type + 1)		//当type值不大于生词总共的类型时，产生生词的试题
				{
					int type_temp = get_p_typenum(type_array[i],lesson_test);
					// A count of zero is raised to 1 so the modulo below cannot divide by zero.
					if(type_temp == 0)
						type_temp = 1;
					// tmp_typenum is a 1-based position. With three matching rows, a value of 2
					// takes the second matching row in list order.
					tmp_typenum = arc4random() % type_temp + 1;
					tmp_int = 0;
					for(j=0;j<hz_ptest.size();j++){
						struct_ptest pt = hz_ptest.get(j);
						if(pt.lessonindex == lesson_test && pt.type == type_array[i]){
							tmp_int++;
							if(tmp_int == tmp_typenum){
								struct_testcon gtc = hz_test_con.get(con_index);
								gtc.type = 1;
								gtc.testcon = pt.phrase;
								gtc.right = pt.right;
								gtc.wrong = pt.wrong;
								gtc.isright = true;
								// con_index advances only on a match, so filled questions are
								// packed at the front and any blanks end up last.
								con_index++;
								break;
							}
						}
					}
				}
				else{		//当type值大于生词总共的类型时，产生生句的试题
					int type_temp = get_s_typenum(type_array[i] - p_type,lesson_test);
					if(type_temp == 0)
						type_temp = 1;
					tmp_typenum = arc4random() % type_temp + 1;
					tmp_int = 0;
					for(j=0;j<hz_stest.size();j++){
						struct_stest st = hz_stest.get(j);
						if(st.lessonindex == lesson_test && st.type == type_array[i]-p_type){
							tmp_int++;
							if(tmp_int == tmp_typenum){
								struct_testcon gtc = hz_test_con.get(con_index);
								gtc.type = 2;
								gtc.testcon =st.sentence;
								gtc.choicenum = st.num;
								gtc.right = st.right;
								gtc.wrong = st.wrong;
								gtc.s_end = st.s_end;
								gtc.maxnum = st.maxnum;
								gtc.isright = true;
								con_index++;
								break;
							}
						}
					}
				}
			}
		}
		else if(lesson_test == 0){		//综合复习

			// The last row's bigtype is used as the number of big types, so both test lists must
			// be non-empty here.
			int p_all_type = hz_ptest.get(hz_ptest.size() - 1).bigtype;
			int s_all_type = hz_stest.get(hz_stest.size() - 1).bigtype;
			//产生不重复的 1-s_all_type的数
			for(i=0;i<5;i++){
				type_array[i] = -1;
			}
			
			int sum = -1;
			
			for(i=0;i<5;i++){
				// Values up to p_all_type select phrase rows. Larger values select sentence rows
				// with the same bigtype, with no offset subtracted. With p_all_type 4, a draw of 6
				// matches sentence rows whose bigtype is 6.
				type_array[i] = arc4random() % s_all_type + 1;
				sum = -1;
				while(sum != 0){
					if(sum == -1)
						sum = 0;
					for(j=0;j<i;j++){
						if(type_array[i] == type_array[j])
							sum++;
					}
					if(sum == 0)
						break;
					sum = -1;
					type_array[i] = arc4random() % s_all_type + 1;
				}
			}
			
			//根据产生的类型生成试题
			con_index = 0;
			for(i=0;i<5;i++){
				if(type_array[i] <= p_all_type)		//当type值不大于生词总共的类型时，产生生词的试题
				{
					// Passing lesson_test 0 makes get_p_typenum count rows by bigtype rather than
					// by type and lesson.
					int type_temp = get_p_typenum(type_array[i],lesson_test);
					if(type_temp == 0)
						type_temp = 1;
					tmp_typenum = arc4random() % type_temp + 1;
					tmp_int = 0;
					for(j=0;j<hz_ptest.size();j++){
						struct_ptest pt = hz_ptest.get(j);
						if(pt.bigtype == type_array[i]){
							tmp_int++;
							if(tmp_int == tmp_typenum){
								struct_testcon gtc = hz_test_con.get(con_index);
								gtc.type = 1;
								gtc.testcon = pt.phrase;
								gtc.right = pt.right;
								gtc.wrong = pt.wrong;
								gtc.isright = true;
								con_index++;
								break;
							}
						}
					}
				}
				else{		//当type值大于生词总共的类型时，产生生句的试题
					int type_temp = get_s_typenum(type_array[i],lesson_test);
					if(type_temp == 0)
						type_temp = 1;
					tmp_typenum = arc4random() % type_temp + 1;
					tmp_int = 0;
					for(j=0;j<hz_stest.size();j++){
						struct_stest st = hz_stest.get(j);
							if(st.bigtype == type_array[i]){
							tmp_int++;
							if(tmp_int == tmp_typenum){
								struct_testcon gtc = hz_test_con.get(con_index);
								gtc.type = 2;
								gtc.testcon =st.sentence;
								gtc.choicenum = st.num;
								gtc.right = st.right;
								gtc.wrong = st.wrong;
								gtc.s_end = st.s_end;
								gtc.maxnum = st.maxnum;
								gtc.isright = true;
								con_index++;
								break;
							}
						}
					}
				}
			}
		}
		
		// A new test starts at question 1 with a score of zero.
		hz_testindex = 1;
		hz_testgrade = 0;
	}
	
	//取得某课的生词类型的数量
	private int get_p_typenum(int type,int lindex){
		int num = 0;
		if(lindex>0){
			for(int i=0;i<hz_ptest.size();i++){
				struct_ptest pt = hz_ptest.get(i);
				if(pt.type == type && pt.lessonindex == lindex){
					num++;
				}
			}
		}
		else{
			for(int i=0;i<hz_ptest.size();i++){
				struct_ptest pt = hz_ptest.get(i);
				if(pt.bigtype == type){
					num++;
				}
			}
		}
		return num;
	}
	
	//取得某课的生句类型的数量
	private int get_s_typenum(int type,int lindex){
		int num = 0;
		if(lindex>0){
			for(int i=0;i<hz_stest.size();i++){
				struct_stest st = hz_stest.get(i);
				if(st.type == type && st.lessonindex == lindex){
					num++;
				}
			}
		}
		else{
			for(int i=0;i<hz_stest.size();i++){
				struct_stest st = hz_stest.get(i);
				if(st.bigtype == type){
					num++;
				}
			}
		}
		return num;
	}
	
	//取得单词对应的图片名
	public String getwordpic(String word){
		// Returns pic1 of the first row whose word matches, or null when none does; word must not
		// be null.
		String temp = null;
		for(int i=0;i<hz_wordpic.size();i++){
			if(word.equals(hz_wordpic.get(i).word)){
				temp = hz_wordpic.get(i).pic1;
				break;
			}
		}
		return temp;
	}
	
	//产生0~9999999的随机数
	public static int arc4random(){
		return (int)(Math.random() * 10000000);
	}
}

/*
 * Builds a start screen that places a background, ten lesson icons, a test icon and two buttons,
 * then wires one shared click listener to every child that has a positive id. Each click is
 * dispatched by view id: it updates fields on the shared theApp.g_iniInfos and posts messages to
 * avContextHandler. initData must run before any click is handled, because it assigns the
 * listener. It also seeds the star count on the first entry and loads the ini data for the current
 * package.
 */
package draronix;

import android.content.Context;
import android.view.View;

import cn.cheerz.swkd3mi.R;

public class swkdStart extends swkdBaseLayout {
    public swkdStart(Context cxt) {
        super(cxt);
    }

    /**
     * A single listener serves all clickable children. It branches on the ids passed to addPicF
     * and createButton in initData, so those ids and these branches must be kept in step.
     */
    private View.OnClickListener buttonEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            int buttonId = v.getId();
            // Id 12 is the first createButton. It takes its lesson index from the current package
            // number rather than from an icon.
            if (buttonId == 12) {// 开始游戏
                theApp.g_iniInfos.lessonindex = theApp.g_curPackage;

                swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
                swkdTools.sendMsg(avContextHandler, 1004, 23, 0);

                // 开始主场景
                swkdTools.sendMsg(avContextHandler, 1, 8, 0);

            } else if (buttonId == 13) {// 了解更多
                // 开始下一级场景
                swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
                swkdTools.sendMsg(avContextHandler, 1, 0, 0);
            } else if (buttonId  == 11) {// 测试
                // The test icon clears lessonindex to 0 and builds the sound test and test content
                // for 0. Its scene message carries the button id 11.
                theApp.g_iniInfos.lessonindex = 0;
                swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
                theApp.g_iniInfos.create_soundtest(0);
                theApp.g_iniInfos.create_testcon(0);
                swkdTools.sendMsg(avContextHandler, 1, 2, buttonId);
            } else if (buttonId > 0 && buttonId  < 11) {// 开始课程 lessonid = 1~10
                // The second argument is offset by 12, so lesson 3 sends 15.
                swkdTools.sendMsg(avContextHandler, 1004, buttonId + 12, 0);
                theApp.g_iniInfos.lessonindex = buttonId;
                theApp.g_iniInfos.wordindex = 1;
                theApp.g_iniInfos.phraseindex = 1;
                theApp.g_iniInfos.sentenceindex = 1;
                // Both counters are reset before counting so that repeated clicks do not
                // accumulate totals from earlier lessons.
                theApp.g_iniInfos.lesson_pnum = 0;
                theApp.g_iniInfos.lesson_snum = 0;

                // Counts the phrases whose lindex equals the chosen lesson. If hz_phrase holds
                // three entries with lindex 3, lesson 3 gets lesson_pnum 3. An empty list leaves
                // 0.
                for (int i = 0; i < theApp.g_iniInfos.hz_phrase.size(); i++)
                    if (theApp.g_iniInfos.hz_phrase.get(i).lindex == theApp.g_iniInfos.lessonindex)
                        theApp.g_iniInfos.lesson_pnum++;
                
                for (int i = 0; i < theApp.g_iniInfos.hz_sentence.size(); i++)
                    if (theApp.g_iniInfos.hz_sentence.get(i).lindex == theApp.g_iniInfos.lessonindex)
                        theApp.g_iniInfos.lesson_snum++;
                
                swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
                theApp.g_iniInfos.create_soundtest(buttonId);
                theApp.g_iniInfos.create_testcon(buttonId);
                // 开始主场景
                swkdTools.sendMsg(avContextHandler, 1, 5, buttonId);
            }
        }
    };

    public void initData() {
        // Pictures added with id 0 are decoration, and the listener loop below skips them.
        swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_gbg, 0, 1.0, 1.0, this, 0.5, 0.5);
        swkdTools.addPicF(getContext(), 870, 384, R.drawable.hz_main_wr, 0, 1.0, 1.0, this, 0.5, 0.5);
        // The image name is built from the package number, so package 2 loads "hz_main_word_2".
        swkdTools.addPicF(getContext(), 890, 378, "hz_main_word_" + theApp.g_curPackage, 0, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
        swkdTools.addPicF(getContext(), 826, 700, R.drawable.hz_erasure_1, 0, 1.0, 1.0, this, 0.5, 0.5);
        swkdTools.addPicF(getContext(), 380, 384, R.drawable.hz_main_wbg, 0, 1.0, 1.0, this, 0.5, 0.5);
        swkdTools.addPicF(getContext(), 380, 208, R.drawable.hz_main_w, 0, 1.0, 1.0, this, 0.5, 0.5);
        swkdTools.addPicF(getContext(), 380, 388, R.drawable.hz_main_w, 0, 1.0, 1.0, this, 0.5, 0.5);
        swkdTools.addPicF(getContext(), 380, 568, R.drawable.hz_main_w, 0, 1.0, 1.0, this, 0.5, 0.5);
        swkdTools.addPicF(getContext(), 380, 748, R.drawable.hz_main_w, 0, 1.0, 1.0, this, 0.5, 0.5);

        // The lesson icons form a three-column grid at x 190, 370 and 550, with rows 180 apart
        // starting at y 123. Each icon's id equals its lesson number.
        swkdTools.addPicF(getContext(), 190, 123, "hz_icon_l1_" + theApp.g_curPackage, 1, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
        swkdTools.addPicF(getContext(), 370, 123, "hz_icon_l2_" + theApp.g_curPackage, 2, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
        swkdTools.addPicF(getContext(), 550, 123, "hz_icon_l3_" + theApp.g_curPackage, 3, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
        swkdTools.addPicF(getContext(), 190, 303, "hz_icon_l4_" + theApp.g_curPackage, 4, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
        swkdTools.addPicF(getContext(), 370, 303, "hz_icon_l5_" + theApp.g_curPackage, 5, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
        swkdTools.addPicF(getContext(), 550, 303, "hz_icon_l6_" + theApp.g_curPackage, 6, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
        swkdTools.addPicF(getContext(), 190, 483, "hz_icon_l7_" + theApp.g_curPackage, 7, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
        swkdTools.addPicF(getContext(), 370, 483, "hz_icon_l8_" + theApp.g_curPackage, 8, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
        swkdTools.addPicF(getContext(), 550, 483, "hz_icon_l9_" + theApp.g_curPackage, 9, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
        swkdTools.addPicF(getContext(), 190, 663, "hz_icon_l10_" + theApp.g_curPackage, 10, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
        // The test icon uses a fixed name and passes 1 where the lesson icons pass the package
        // number.
        swkdTools.addPicF(getContext(), 370, 663, "hz_icon_test_1", 11, 1.0, 1.0, this, 0.5, 0.5, 1);

        swkdTools.addPicF(getContext(), 78, 43, R.drawable.hz_main_ts, 0, 1.0, 1.0, this, 0.5, 0.5);
        swkdTools.createButton(getContext(), 820, 518, R.drawable.hz_main_new1, R.drawable.hz_main_new2, 12, this, 0.5, 0.5);
        swkdTools.createButton(getContext(), 820, 618, R.drawable.hz_main_more1, R.drawable.hz_main_more2, 13, this, 0.5, 0.5);

        // Only children with a positive id become focusable, clickable and listened to. Everything
        // added with id 0 stays inert.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getId() <= 0)
                continue;
            v.setFocusable(true);
            v.setClickable(true);
            v.setOnClickListener(buttonEventListener);
        }

        {
            swkStructs theStructs = theApp.g_iniInfos;
            // This block runs only on the first entry. A stored star count of 0 is treated the
            // same as none, so it is replaced by 50 and written back.
            if (theStructs.isfirstgo) {
                theStructs.isfirstgo = false;
                theStructs.starnum = dm_readasint("Game_Star");
                if (theStructs.starnum == 0) {
                    theStructs.starnum = 50;
                    dm_write("Game_Star", "50");
                }
            }
            // The ini data for the current package is reloaded on every initData, and roomindex is
            // then set back to 1.
            theStructs.loadInis(theApp.g_curPackage);
            theStructs.roomindex = 1;
        }

    }

    public void dealloc() {
        super.dealloc();
    }

}

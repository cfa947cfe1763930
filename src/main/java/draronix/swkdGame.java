/*
 * Runs one decorating scene. initData reads the saved sky, floor and line choices and the placed
 * items for the current room and scene value (1 to 7). It builds the background pictures on this
 * layout and fills four child layers: placed items, the scrolling shop, the top menu and the
 * delete button. Touches go from onTouchEvent through ccTouchesBegan, ccTouchesMoved and
 * ccTouchesEnded, which share the selection, grip offset and last-touch fields. While the shop is
 * shown they scroll it or buy the tapped entry; otherwise they drag placed items or, on a tap on
 * empty background, swap the sky, line or floor picture for another random variant. Changes are
 * written with dm_write under keys built from roomindex and hz_home_page_btn_value, the same keys
 * initData reads on the next load.
 */
package draronix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cheerz.swkd3mi.R;

/**
 * 功能说明：游戏场景
 *  
 */
public class swkdGame extends swkdBaseLayout {

	/**
	 * Set to 0 when the shop opens and to -700 whenever it closes; while the shop is open it
	 * accumulates vertical drag deltas and, after clamping, becomes the shop layer's y.
	 */
	float buylayer_p_y;      // 商店层纵向位置
	/**
	 * Updated at the end of every down and move, so each move handler sees only the delta since
	 * the previous event.
	 */
	float pro_touch_x,pro_touch_y;    // 上一次触摸位置
	/**
	 * Index into useritems of the placed item grabbed by the current gesture, or -1; reset on
	 * every finger lift.
	 */
	int selectuseritem ;
	/**
	 * Index of the shop entry under the finger at touch-down, or -1; a tap without a drag on it
	 * triggers the purchase in ccTouchesEnded.
	 */
	int selectstoreitem;
	/**
	 * Current variant numbers, starting at 1, of the sky or wallpaper picture (tag 1), the floor
	 * picture (tag 2) and the line strip (tag 3).
	 */
	int farm_sky_index,farm_fl_index,lineindex;
	/**
	 * True while the shop layer is open; it decides whether touches scroll and buy, or move items
	 * and swap backgrounds.
	 */
	boolean isbuyshow;
	/**
	 * Tells which way the next press of button 2002 slides the menu layer; aniListener reads it to
	 * set the final position.
	 */
	boolean ismenuopen;
	boolean ismove;
	/**
	 * Count of item slots used so far for this room and scene, deleted ones included; slot i uses
	 * view tag 500+i and storage index i+1.
	 */
	int maxitem;
	/**
	 * Offset from a grabbed item's top-left corner to the finger, so the item keeps its grip point
	 * while dragged.
	 */
	int displace_x,displace_y;
	int zuobiao;
	int touchedItem;
	float touchStartX,touchStartY;
	/**
	 * Unlike selectuseritem, this survives the finger lift: it is the slot the delete button acts
	 * on, or -1 when nothing is selected.
	 */
	int selectitemid;
	/**
	 * Entry i mirrors the id and price of shop entry i; initData fills only the first
	 * hz_gameitem.size() entries.
	 */
	struct_item[] myitemdetail=new struct_item[100];
	/**
	 * One record per placed-item slot; the length 100 is the cap that purchases check against.
	 */
	struct_useritem[] useritems =new struct_useritem[100];
	/**
	 * Shared state from theApp: the star count, the room and scene values and the shop list are
	 * read from it, and the star count is written back to it.
	 */
	private swkStructs iniInfos = theApp.g_iniInfos;
	/**
	 * Created and started in initData, so pause, resume and dealloc depend on initData having run
	 * first.
	 */
	private MediaPlayer bgmPlayer = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public swkdGame(Context context) {
		super(context);
		// The four child layers are created here but attached only at the end of initData, after
		// they are filled.
		game_selflayer = new swkdBaseLayout(context);
		game_menulayer = new swkdBaseLayout(context);
		game_buylayer = new swkdBaseLayout(context);
		game_btnlayer = new swkdBaseLayout(context);
		// Both arrays hold 100 entries, so the shared bound gives every slot of each an empty
		// record before initData indexes them.
		for(int i=0;i<useritems.length;i++){
			myitemdetail[i] = new struct_item();
			useritems[i] = new struct_useritem();
		}
	}
	/**
	 * 初始化数据
	 */
	public void initData() {
		// The menu starts open and the shop closed with nothing selected; these flags must match
		// the positions the layers get below.
		ismenuopen = true;
		isbuyshow = false;
		buylayer_p_y = -700;
		selectuseritem = -1;
		selectstoreitem = -1;
		displace_x=0;
		displace_y=0;
		selectitemid = -1;
		// The star count uses one key for all rooms, while the sky, floor and line choices are
		// keyed per room and scene; e.g. room 2 in scene 3 reads Game_Sky2_3.
		iniInfos.starnum =dm_readasint("Game_Star");
		farm_sky_index = dm_readasint("Game_Sky"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value);
		farm_fl_index = dm_readasint("Game_Fl"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value);
		lineindex = dm_readasint("Game_Line"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value);
		// A read of 0 is taken as no choice yet: variant 1 is used and written back so later reads
		// agree. The floor and line checks below work the same way.
		if(farm_sky_index==0)
		{
			farm_sky_index=1;
			dm_write("Game_Sky"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value, ""+ farm_sky_index);
		}
		if(farm_fl_index==0)
		{
			farm_fl_index=1;
			dm_write("Game_Fl"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value, ""+ farm_fl_index);
		}
		if(lineindex==0){
			lineindex=1;
			dm_write("Game_Line"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value,""+ lineindex);
		}
		//家
		if (iniInfos.hz_home_page_btn_value == 1) {
			int picId = getContext().getResources().getIdentifier(
					"hz_game_floor_" + farm_fl_index + "_"+iniInfos.hz_home_page_btn_value, "drawable",
					getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 668, picId,2, 1.0,
					1.0, this,0.5,0.5);////创建背景地板
			
			picId = getContext().getResources().getIdentifier(
					"hz_game_wallpaper_" + farm_sky_index + "_"+iniInfos.hz_home_page_btn_value, "drawable",
					getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 254, picId, 1, 1.0,
					1.0, this,0.5,0.5);////创建背景墙纸
			
			picId = getContext().getResources().getIdentifier(
					"hz_game_line_" + lineindex + "_"+iniInfos.hz_home_page_btn_value, "drawable",
					getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 538, picId,3, 1.0,
					1.0, this,0.5,0.5);////创建背景线条
			
		}
		//花朵花园+
		else if(iniInfos.hz_home_page_btn_value==2){
			int imgId =getContext().getResources().getIdentifier("hz_game_sky_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 384, imgId, 1,1,1, this,0.5,0.5);//创建背景
		
			imgId= getContext().getResources().getIdentifier("hz_game_road_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 598, imgId, 2,1,1,this,0.5,0.5);//创建背景地板
		}
		//农场+
		else if(iniInfos.hz_home_page_btn_value==3){
			// Scene 3 names its drawables without the hz_game_ prefix, and scene 7 below leaves
			// off the trailing scene number; shop and placed-item pictures follow the same
			// per-scene naming.
			int picId = getContext().getResources().getIdentifier(
					"floor_" + farm_fl_index + "_"+iniInfos.hz_home_page_btn_value, "drawable",
					getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 668, picId,2, 1.0,
					1.0, this,0.5,0.5);////创建背景地板
			
			picId = getContext().getResources().getIdentifier(
					"wallpaper_" + farm_sky_index + "_"+iniInfos.hz_home_page_btn_value, "drawable",
					getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 254, picId, 1, 1.0,
					1.0, this,0.5,0.5);////创建背景墙纸
			
			picId = getContext().getResources().getIdentifier(
					"line_" + lineindex + "_"+iniInfos.hz_home_page_btn_value, "drawable",
					getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 538, picId,3, 1.0,
					1.0, this,0.5,0.5);////创建背景线条
		}
		//动物园+
		else if(iniInfos.hz_home_page_btn_value==4){
			int imgId =getContext().getResources().getIdentifier("hz_game_zoo_bg_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 200,imgId,1,1,1, this,0.5,0.5);//创建背景天空
			imgId= getContext().getResources().getIdentifier("hz_game_zoo_fl_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 534, imgId, 2,1,1,this,0.5,0.5);//创建背景地板
		}
		//城堡
		else if(iniInfos.hz_home_page_btn_value==5){
			int imgId =getContext().getResources().getIdentifier("hz_game_sky_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 384,imgId,1,1,1, this,0.5,0.5);//创建背景天空
			imgId= getContext().getResources().getIdentifier("hz_game_floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 505, imgId, 2,1,1,this,0.5,0.5);//创建背景地板
			
		}
		//未来
		else if(iniInfos.hz_home_page_btn_value==6){
			int imgId =getContext().getResources().getIdentifier("hz_game_sky_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 384,imgId,1,1,1, this,0.5,0.5);//创建背景天空
			imgId= getContext().getResources().getIdentifier("hz_game_floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 648,imgId,2,1,1,this,0.5,0.5);//创建背景地板
			
		}
		//海底
		else if(iniInfos.hz_home_page_btn_value==7 ){
			int imgId =getContext().getResources().getIdentifier("hz_game_sky_"+farm_sky_index,"drawable",getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 384,imgId,1,1,1, this,0.5,0.5);//创建背景天空
			imgId= getContext().getResources().getIdentifier("hz_game_floor_"+farm_fl_index,"drawable",getContext().getPackageName());
			swkdTools.addPicF(getContext(), 512, 543,  imgId, 2,1,1,this,0.5,0.5);//创建背景地板
		}

		//游戏菜单
		swkdTools.addPicF(getContext(), 512, 68,  R.drawable.hz_game_menubg, 2001, 1,  1,
				game_menulayer,0.5,0.5);
		Button btnmenu = swkdTools.createButton(getContext(), 45,94,R.drawable.hz_game_menu,R.drawable.hz_game_menu1,2002,game_menulayer,0.5,0.5);
		// All buttons share buttonEventListener, which compares the clicked view's id with these
		// numbers.
		btnmenu.setOnClickListener(buttonEventListener);

		Button btnhome = swkdTools.createButton(getContext(), 40,33,R.drawable.hz_game_home,R.drawable.hz_game_home1,2004,game_menulayer,0.5,0.5);
		btnhome.setOnClickListener(buttonEventListener);

		Button btnbuy = swkdTools.createButton(getContext(), 120,33,R.drawable.hz_game_buy,R.drawable.hz_game_buy1,2015,game_menulayer,0.5,0.5);
		btnbuy.setOnClickListener(buttonEventListener);

		Button btndelbuy = swkdTools.createButton(getContext(), 120,33,R.drawable.hz_game_delbuy,R.drawable.hz_game_delbuy1,2016,game_menulayer,0.5,0.5);
		btndelbuy.setVisibility(AbsoluteLayout.INVISIBLE);
		btndelbuy.setOnClickListener(buttonEventListener);

		swkdTools.addPicF(getContext(),780, 33, R.drawable.hz_game_star, 2007,
				1, 1, game_menulayer,0.5,0.5);////创建star
		swkdTools.addLabel(getContext(), ""+iniInfos.starnum, 810, 33, 2008,  game_menulayer,
				0, 1,Color.BLUE);

		// Shop rows of four, rounded up; e.g. 9 entries give 8/4+1 = 3 rows. An empty list still
		// gives 1, because -1/4 truncates to 0.
		int itemline = (iniInfos.hz_gameitem.size()-1)/4+1;
		// The shop layer is as tall as its rows need (290 per row plus 268) but never shorter than
		// 768 design pixels, scaled by g_nScaleY; e.g. 3 rows give 1138, while one row gives 558,
		// which is raised to 768. It starts at y = g_nScreenHeight - g_nHeightOffset, the position
		// every close path restores.
		AbsoluteLayout.LayoutParams lpp = new AbsoluteLayout.LayoutParams(theApp.g_nScreenWidth,
				(int) (itemline*290+268 > 768 ? (itemline*290+268)*theApp.g_nScaleY : (768)*theApp.g_nScaleY), 0, theApp.g_nScreenHeight-theApp.g_nHeightOffset);
		game_buylayer.setLayoutParams(lpp);

		// One wood plank per row, centred at design y 268 + 290*i, with tags counting down from
		// 2100.
		for (int i = itemline-1; i >=0; i--) {
			swkdTools.addPicF(getContext(),512, 768-(500-i*290),  R.drawable.hz_game_wood, 2100-i, 1,  1,
					game_buylayer,0.5,0.5);		
		}
		// l_num is the row and tempsum the column (0 to 3). An entry's picture sits at x 182 +
		// 220*column, y 358 + 290*row; e.g. entry 5 is row 1, column 1 at (402, 648). Tags are
		// 2200+i for the picture, 2300+i for the star and 2400+i for the price label.
		int l_num=0;
		int tempsum=0;
		for (int i = 0; i <iniInfos.hz_gameitem.size(); i++) {			

			if(iniInfos.hz_home_page_btn_value==3){
				int imgId =getContext().getResources().getIdentifier("item_"+iniInfos.hz_gameitem.get(i).itemid+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
				swkdTools.addPicF_buy(getContext(), tempsum*220+182, 768-(410-l_num*290), imgId, 2200+i, 1,  1,game_buylayer,0.5,1.0);
			}
			//动物园
			else if(iniInfos.hz_home_page_btn_value==4){
				int imgId =getContext().getResources().getIdentifier("hz_game_zoo_item_"+iniInfos.hz_gameitem.get(i).itemid+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
				swkdTools.addPicF_buy(getContext(), tempsum*220+182, 768-(410-l_num*290), imgId, 2200+i, 1,  1,game_buylayer,0.5,1.0);
			}	
			//海底
			else if(iniInfos.hz_home_page_btn_value==7){
				int imgId =getContext().getResources().getIdentifier("hz_game_item_"+iniInfos.hz_gameitem.get(i).itemid,"drawable",getContext().getPackageName());
				swkdTools.addPicF_buy(getContext(), tempsum*220+182, 768-(410-l_num*290), imgId, 2200+i, 1,  1,game_buylayer,0.5,1.0);
			}	
			else {
				int imgId =getContext().getResources().getIdentifier("hz_game_item_"+iniInfos.hz_gameitem.get(i).itemid+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
				swkdTools.addPicF_buy(getContext(), tempsum*220+182, 768-(410-l_num*290), imgId, 2200+i, 1,  1,game_buylayer,0.5,1.0);
				System.out.println("hz_game_item_"+iniInfos.hz_gameitem.get(i).itemid+"_"+iniInfos.hz_home_page_btn_value);
			}

			// Both branches add the same star picture; only the price colour differs, white when
			// the current star count covers the price and red otherwise, the rule changeprice
			// reapplies after each purchase.
			if(iniInfos.starnum >= iniInfos.hz_gameitem.get(i).price){
				swkdTools.addPicF(getContext(),tempsum*220+160, 768-(380-l_num*290), R.drawable.hz_game_star_1,
						2300+i, 1,  1,game_buylayer,0.5,0.5);	
				swkdTools.addLabel(getContext(), ""+iniInfos.hz_gameitem.get(i).price, tempsum*220+190, 768-(380-l_num*290+5),
						2400+i,  game_buylayer, 0, 0.5,Color.WHITE);
			}else{
				swkdTools.addPicF(getContext(),tempsum*220+160, 768-(380-l_num*290), R.drawable.hz_game_star_1,
						2300+i, 1,  1,game_buylayer,0.5,0.5);	
				swkdTools.addLabel(getContext(), ""+iniInfos.hz_gameitem.get(i).price, tempsum*220+190, 768-(380-l_num*290+5),
						2400+i,  game_buylayer, 0, 0.5,Color.RED);
			}
			// myitemdetail uses the same index as the tags, so a hit on tag 2200+j maps straight
			// to entry j.
			myitemdetail[i].itemid=iniInfos.hz_gameitem.get(i).itemid;
			myitemdetail[i].price=iniInfos.hz_gameitem.get(i).price;
			tempsum++;
			if(tempsum==4){
				tempsum=0;
				l_num++;
			}
		}
		// The single delete button starts at (0, -200) in the topmost layer. It is moved next to
		// whichever placed item is selected and parked at (0, -100) when the selection is dropped.
		Button btndel = swkdTools.createButton(getContext(), 0,-200,R.drawable.hz_game_item_del,R.drawable.hz_game_item_del1,15999,game_btnlayer,0.5,0.5);
		btndel.setOnClickListener(buttonEventListener);
		// Slots run 1..maxitem in storage; e.g. room 2, scene 3, first slot reads UserItem_2_1_3.
		// A slot whose stored id is -1 was deleted and gets no picture, but keeps its place so
		// later slot numbers do not shift.
		maxitem =dm_readasint("MaxItem"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value);
		for(int i=0;i<maxitem;i++){
			if(dm_readasint("UserItem_"+iniInfos.roomindex+"_"+(i+1)+"_"+iniInfos.hz_home_page_btn_value)==-1){
				useritems[i].isexist = false;
			}
			else {
				useritems[i].isexist = true;
				useritems[i].tag = i+500;
				useritems[i].itemid = dm_readasint("UserItem_"+iniInfos.roomindex+"_"+(i+1)+"_"+iniInfos.hz_home_page_btn_value);
				useritems[i].x = dm_readasint("UserX_"+iniInfos.roomindex+"_"+(i+1)+"_"+iniInfos.hz_home_page_btn_value);
				useritems[i].y = dm_readasint("UserY_"+iniInfos.roomindex+"_"+(i+1)+"_"+iniInfos.hz_home_page_btn_value);
				// A stored coordinate of 0 is read as unset and replaced by 512 or 384, so an item
				// left exactly at x 0 comes back at x 512.
				if(useritems[i].x == 0){
					useritems[i].x = 512;
				}
				if(useritems[i].y == 0)
					useritems[i].y = 384;
				
				if(iniInfos.hz_home_page_btn_value==3){
					int imgId =getContext().getResources().getIdentifier("item_"+useritems[i].itemid+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
					// Tag 500+i ties the picture to slot i for hit tests, dragging and deletion.
					swkdTools.addPicF_ns(getContext(), useritems[i].x, useritems[i].y, imgId, i+500, 1,  1,game_selflayer);
				}
				//动物园
				else if(iniInfos.hz_home_page_btn_value==4){
					int imgId =getContext().getResources().getIdentifier("hz_game_zoo_item_"+useritems[i].itemid+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
					swkdTools.addPicF_ns(getContext(), useritems[i].x, useritems[i].y, imgId, i+500, 1,  1,game_selflayer);
				}	
				//海底
				else if(iniInfos.hz_home_page_btn_value==7){
					int imgId =getContext().getResources().getIdentifier("hz_game_item_"+useritems[i].itemid,"drawable",getContext().getPackageName());
					swkdTools.addPicF_ns(getContext(), useritems[i].x, useritems[i].y, imgId, i+500, 1,  1,game_selflayer);
				}	
				else {
					int imgId =getContext().getResources().getIdentifier("hz_game_item_"+useritems[i].itemid+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
					swkdTools.addPicF_ns(getContext(), useritems[i].x, useritems[i].y, imgId, i+500, 1,  1,game_selflayer);
				}	
			}
		}
		
		// The background music loops until pause; dealloc stops and releases it.
		bgmPlayer = MediaPlayer.create(getContext(), R.raw.hz_game_bgm);
		bgmPlayer.setLooping(true);
		bgmPlayer.start();
		// Handler() binds to the calling thread's Looper, so initData must run on a thread that
		// has one, normally the UI thread; message 1004 reaches avContextHandler one second later.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				swkdTools.sendMsg(avContextHandler, 1004, 12, 0);
			}
		}, 1000);
		
		// Add order sets drawing order: placed items lie over the background pictures, the shop
		// over the items, the menu over the shop, and the delete button above all.
		addView(game_selflayer);
		addView(game_buylayer);
		addView(game_menulayer);
		addView(game_btnlayer);
	}

	//按钮点击事件
	private OnClickListener buttonEventListener = new OnClickListener() {
		// Each handled button first sends message 1001 through avContextHandler; the delete button
		// does so only when an item is selected. Ids 2004 and 2002 form one chain, and 2015, 2016
		// and 15999 are tested separately.
		public void onClick(View v) {
			int id = v.getId();
			if(id == 2004){
				swkdTools.sendMsg(avContextHandler,1001,0,0);
				swkdTools.sendMsg(avContextHandler,1,0,0);
			}else if(id == 2002){
				swkdTools.sendMsg(avContextHandler,1001,0,0);
				// Closing slides the menu to design y -75 and, if the shop is open, closes the
				// shop too; opening slides the menu back to y 0. Each slide covers the target
				// minus the layer's current y over 300 ms, and aniListener then applies the final
				// position.
				if (ismenuopen) {
					ismenuopen = false;
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) game_menulayer
							.getLayoutParams();
					TranslateAnimation trans = (TranslateAnimation) swkdTools
							.createTransAni(0.0f, 0.0f, 0.0f,
									swkdTools.getTransPosY(getContext(), -75, (int) (768 * theApp.g_nScaleY),
											0) - lp.y, 0, 300);
					trans.setAnimationListener(aniListener);
					game_menulayer.startAnimation(trans);
					if (isbuyshow) {
						AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) game_buylayer
								.getLayoutParams();
						// Closing the shop puts its layer back at the start position and resets
						// the scroll marker.
						AbsoluteLayout.LayoutParams lpp = new AbsoluteLayout.LayoutParams(
								lpPre.width, lpPre.height, 0, theApp.g_nScreenHeight-theApp.g_nHeightOffset);
						game_buylayer.setLayoutParams(lpp);
						buylayer_p_y = -700;
						isbuyshow = false;
						// The buy and close-shop buttons are shown one at a time.
						game_menulayer.getChildByTag(2016).setVisibility(View.INVISIBLE);
						game_menulayer.getChildByTag(2015).setVisibility(View.VISIBLE);
					}
				} else {
					ismenuopen = true;
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) game_menulayer
							.getLayoutParams();
					TranslateAnimation trans = (TranslateAnimation) swkdTools
							.createTransAni(0.0f, 0.0f, 0.0f,
									swkdTools.getTransPosY(getContext(), 0, (int) (768 * theApp.g_nScaleY),
											0) - lp.y, 0, 300);
					trans.setAnimationListener(aniListener);
					game_menulayer.startAnimation(trans);
				}
			}
			//打开商店
			if(id == 2015){
				// Opening the shop moves its layer straight to the top without animation, resets
				// the scroll to 0, swaps the open button for the close button and parks the delete
				// button; selectitemid is left as it was.
				swkdTools.sendMsg(avContextHandler,1001,0,0);
				AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) game_buylayer
						.getLayoutParams();
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(lpPre.width,
						lpPre.height, 0, 
						swkdTools.getTransPosY(getContext(), 0,(int) (768 * theApp.g_nScaleY), 0));
				game_buylayer.setLayoutParams(lp);
				buylayer_p_y = 0;
				isbuyshow = true;
				game_menulayer.getChildByTag(2016).setVisibility(View.VISIBLE);
				game_menulayer.getChildByTag(2015).setVisibility(View.INVISIBLE);

				Button btnDel =(Button) game_btnlayer.getChildByTag(15999);
				AbsoluteLayout.LayoutParams lpbtn = (AbsoluteLayout.LayoutParams)btnDel.getLayoutParams();
				AbsoluteLayout.LayoutParams lpbtnn = new AbsoluteLayout.LayoutParams(lpbtn.width, lpbtn.height, 0, -100);
				btnDel.setLayoutParams(lpbtnn);
			}else if(id == 2016){
				swkdTools.sendMsg(avContextHandler,1001,0,0);
				AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) game_buylayer
						.getLayoutParams();
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(lpPre.width,
						lpPre.height, 0, 
						(theApp.g_nScreenHeight-theApp.g_nHeightOffset));
				game_buylayer.setLayoutParams(lp);
				buylayer_p_y = -700;
				isbuyshow = false;
				game_menulayer.getChildByTag(2016).setVisibility(View.INVISIBLE);
				game_menulayer.getChildByTag(2015).setVisibility(View.VISIBLE);
			}
			// Removes the selected item's picture and writes -1 as its stored id, which initData
			// reads as an empty slot. maxitem is left unchanged, so the slot still counts toward
			// the 100 cap. isexist stays true; the missing view is what makes later hit tests skip
			// the slot.
			if(id == 15999){
				//被点中了
				if(selectitemid>-1){
					swkdTools.sendMsg(avContextHandler,1001,0,0);
					View vv = game_selflayer.getChildByTag(useritems[selectitemid].tag);
					if(vv!=null){
						game_selflayer.removeView(vv);
						dm_write("UserItem_"+iniInfos.roomindex+"_"+(selectitemid+1)+"_"+iniInfos.hz_home_page_btn_value,"-1");
						
						Button btnDel =(Button) game_btnlayer.getChildByTag(15999);
						AbsoluteLayout.LayoutParams lpbtn = (AbsoluteLayout.LayoutParams)btnDel.getLayoutParams();
						AbsoluteLayout.LayoutParams lpbtnn = new AbsoluteLayout.LayoutParams(lpbtn.width, lpbtn.height, 0, -100);
						btnDel.setLayoutParams(lpbtnn);
						selectitemid=-1;
					}
				}
			}
		}
	};

	public android.view.animation.Animation.AnimationListener aniListener = new android.view.animation.Animation.AnimationListener() {

		// A view animation moves only the drawing, so when the menu's slide ends the animation is
		// cleared and the layout position is set to the matching end point: design y 0 when open,
		// -75 when closed.
		public void onAnimationEnd(Animation animation) {
			if (animation.equals(game_menulayer.getAnimation())) {
				game_menulayer.clearAnimation();
				AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) game_menulayer
						.getLayoutParams();
				if (ismenuopen) {
					AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
							lpPre.width, lpPre.height, 0,
							swkdTools.getTransPosY(getContext(), 0, (int) (theApp.g_nScaleY*768), 0));
					game_menulayer.setLayoutParams(lp);
				} else {
					AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
							lpPre.width,
							lpPre.height,
							0,
							swkdTools.getTransPosY(getContext(), -75,
									(int) (theApp.g_nScaleY*768), 0));
					game_menulayer.setLayoutParams(lp);
				}
			} else if (animation.equals(game_buylayer.getAnimation())) {
				game_buylayer.clearAnimation();
				AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) game_buylayer
						.getLayoutParams();
				if (isbuyshow) {
					AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
							lpPre.width, lpPre.height, 0,
							swkdTools.getTransPosY(getContext(), 0, (int) (theApp.g_nScaleY*768), 0));
					game_buylayer.setLayoutParams(lp);
				} else {
					AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(lpPre.width,
							lpPre.height, 0, 
							(theApp.g_nScreenHeight-theApp.g_nHeightOffset));
					game_buylayer.setLayoutParams(lp);
				}
			}
		}

		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}

		public void onAnimationStart(Animation animation) {

		}
	};

	/**
	 * Only down, move and up are passed on; other actions are consumed without reaching the
	 * handlers, because the method returns true for every event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();
		int X = (int) event.getX();
		int Y = (int) event.getY();
		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			ccTouchesBegan(X, Y);
			break;
		case MotionEvent.ACTION_MOVE:
			ccTouchesMoved(X, Y);
			break;
		case MotionEvent.ACTION_UP:
			ccTouchesEnded(X, Y);
			break;
		}
		return true;
	}

	/**
	 * Decides what the gesture acts on. It must run before ccTouchesMoved and ccTouchesEnded,
	 * which rely on the selection, grip offset and last-touch position it sets.
	 */
	private void ccTouchesBegan(int X, int Y) {
		ismove = false;
		if (isbuyshow) {
			System.out.println("Touch Point...."+X+","+Y);
			selectstoreitem = -1;
			AbsoluteLayout.LayoutParams lpbuy = (AbsoluteLayout.LayoutParams)game_buylayer.getLayoutParams();
			// Shop picture positions are relative to the shop layer, so the layer's y is added to
			// compare them with the touch in this view's coordinates; the first hit in entry order
			// wins.
			for (int j = 0; j < iniInfos.hz_gameitem.size(); j++) {//碰撞判断
				View v = game_buylayer.getChildByTag(2200 + j);
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v
						.getLayoutParams();
				Rect rc = new Rect();
				rc.left = lp.x;
				rc.top = lp.y + lpbuy.y;
				rc.right = lp.x + lp.width;
				rc.bottom = lp.y + lpbuy.y+ lp.height;
				if (rc.contains(X, Y)) {
					System.out.println("hit ...."+j);
					selectstoreitem = j;
					break;
				}
			}
		} else {// 点击物品碰撞判断
			selectuseritem = -1;
			// Slots are scanned from the highest down, so where items overlap, the one added last,
			// which is drawn over the others, is picked.
			for (int j = maxitem; j > 0; j--) {
				View v = game_selflayer.getChildByTag(j - 1 + 500);
				if(v!=null){
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
					Rect rc = new Rect();
					rc.left = lp.x;
					rc.top = lp.y;
					rc.right = lp.x + lp.width;
					rc.bottom = lp.y + lp.height;
					if (useritems[j-1].isexist && rc.contains(X, Y)) {
						selectuseritem = j - 1;
						touchedItem=j-1;
						touchStartX=X;
						touchStartY=Y;
						// E.g. an item at (300, 200) touched at (350, 260) gives a grip offset of
						// (50, 60).
						displace_x = X-lp.x;
						displace_y = Y-lp.y;
						selectitemid=selectuseritem;
						
						
						Button btnDel =(Button) game_btnlayer.getChildByTag(15999);
						AbsoluteLayout.LayoutParams lpbtn = (AbsoluteLayout.LayoutParams)btnDel.getLayoutParams();
						// The button's right edge sits 8 px inside the item's right edge, and its
						// top one button height below the item's top; e.g. item x 300, width 200
						// and button width 60 put the button at x 432.
						AbsoluteLayout.LayoutParams lpbtnn = new AbsoluteLayout.LayoutParams(lpbtn.width, lpbtn.height, lp.x+lp.width-lpbtn.width-8, lp.y+lpbtn.height);
						btnDel.setLayoutParams(lpbtnn);
						break;
					}
				}
			}
		}
		pro_touch_x = X;
		pro_touch_y = Y;
	}

	private void ccTouchesMoved(int X, int Y) {

		int offx = (int) Math.abs(X - pro_touch_x);
		int offy = (int) Math.abs(Y - pro_touch_y);
		// Any motion over 1 px on either axis counts as a drag. The flag stays set until the
		// finger goes down again, however small the last move before it lifts.
		if (offx > 1 || offy > 1)
			ismove = true;
		if (isbuyshow) {//滚动商店层
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)game_buylayer.getLayoutParams();
			int buylayer_l = lp.height ;
			// The shop follows the finger: buylayer_p_y gains the vertical delta since the last
			// event and is then clamped.
			buylayer_p_y += Y - pro_touch_y;

			if (buylayer_p_y > 0) {
				buylayer_p_y = 0;
			}
			// The allowed range runs from -(height - 818*g_nScaleY) up to 0; e.g. a layer 1138*s
			// tall scrolls down to -320*s. For a one-row shop (768*s tall) the lower bound is
			// +50*s, so this check overrides the previous one and the layer stays at 50*s.
			if (buylayer_p_y <= (-buylayer_l+818*theApp.g_nScaleY)) {
				buylayer_p_y = (float) (-buylayer_l+818*theApp.g_nScaleY);
			}
			AbsoluteLayout.LayoutParams lpp = new AbsoluteLayout.LayoutParams(lp.width, lp.height, lp.x, (int)buylayer_p_y);
			game_buylayer.setLayoutParams(lpp);
		} else {
			// The grabbed item moves with the finger less the grip offset, and the delete button
			// follows it; nothing is saved until the finger lifts.
			if (selectuseritem > -1) {
				View v = game_selflayer
						.getChildByTag(useritems[selectuseritem].tag);
				if(v!=null){
					AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) v
							.getLayoutParams();
					AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
							lpPre.width, lpPre.height, X-displace_x, Y-displace_y);
					v.setLayoutParams(lp);
					

					Button btnDel =(Button) game_btnlayer.getChildByTag(15999);
					AbsoluteLayout.LayoutParams lpbtn = (AbsoluteLayout.LayoutParams)btnDel.getLayoutParams();
					AbsoluteLayout.LayoutParams lpbtnn = new AbsoluteLayout.LayoutParams(lpbtn.width, lpbtn.height, lp.x+lp.width-lpbtn.width-8, lp.y+lpbtn.height);
					btnDel.setLayoutParams(lpbtnn);
				}
			}
		} 
		pro_touch_x = X;
		pro_touch_y = Y;
	}

	/**
	 * Finishes the gesture begun in ccTouchesBegan; on every path the per-gesture state is cleared
	 * at the end.
	 */
	private void ccTouchesEnded(int X, int Y) {
		int int_temp=0;
		if (isbuyshow) {//可购买物品显示了
			if (ismove) {
				// A drag applies the last delta once more, with the same clamp as ccTouchesMoved.
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)game_buylayer.getLayoutParams();
				int buylayer_l = lp.height ;
				buylayer_p_y += Y - pro_touch_y;

				if (buylayer_p_y > 0) {
					buylayer_p_y = 0;
				}
				if (buylayer_p_y <= (-buylayer_l+818*theApp.g_nScaleY)) {
					buylayer_p_y = (float) (-buylayer_l+818*theApp.g_nScaleY);
				}
				AbsoluteLayout.LayoutParams lpp = new AbsoluteLayout.LayoutParams(lp.width, lp.height, lp.x, (int)buylayer_p_y);
				game_buylayer.setLayoutParams(lpp);
			} else {
				// A tap without a drag buys the item under the finger, but only if the star count
				// covers its price and one of the 100 slots of useritems is still free. A drag only
				// scrolls the shop.
				if (selectstoreitem >-1&&myitemdetail[selectstoreitem].price<= iniInfos.starnum&&maxitem<useritems.length) {
					//购买物品
					iniInfos.starnum = iniInfos.starnum-myitemdetail[selectstoreitem].price;
					// The new star count is saved and shown on label 2008 at once, then the shop
					// closes the same way as its close button.
					dm_write("Game_Star",""+iniInfos.starnum);
					TextView tv = (TextView)game_menulayer.getChildByTag(2008);
					tv.setText(""+iniInfos.starnum);

					AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) game_buylayer
							.getLayoutParams();
					AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(lpPre.width,
							lpPre.height, 0, 
							(theApp.g_nScreenHeight-theApp.g_nHeightOffset));
					game_buylayer.setLayoutParams(lp);
					buylayer_p_y = -700;
					isbuyshow = false;
					game_menulayer.getChildByTag(2016).setVisibility(View.INVISIBLE);
					game_menulayer.getChildByTag(2015).setVisibility(View.VISIBLE);
					// The new item takes the next slot; e.g. with maxitem 3 it becomes 4, is
					// stored as UserItem_..._4 and lives in useritems[3] with tag 503.
					maxitem++;
					dm_write("MaxItem"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value, ""+maxitem);
					dm_write("UserItem_"+iniInfos.roomindex+"_"+maxitem+"_"+iniInfos.hz_home_page_btn_value,""+myitemdetail[selectstoreitem].itemid);

					useritems[maxitem-1].isexist=true;
					useritems[maxitem-1].tag = maxitem+500-1;
					useritems[maxitem-1].itemid = myitemdetail[selectstoreitem].itemid;
					useritems[maxitem-1].x = 512;
					useritems[maxitem-1].y = 384;
					
					if(iniInfos.hz_home_page_btn_value==3){
						int imgId =getContext().getResources().getIdentifier("item_"+myitemdetail[selectstoreitem].itemid+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
						// New items first appear at the design centre (512, 384) on the
						// placed-item layer.
						swkdTools.addPicF(getContext(), 512, 384, imgId, maxitem+500-1, 1,  1,game_selflayer,0.5,0.5);
					}
					//动物园
					else if(iniInfos.hz_home_page_btn_value==4){
						int imgId =getContext().getResources().getIdentifier("hz_game_zoo_item_"+myitemdetail[selectstoreitem].itemid+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
						swkdTools.addPicF(getContext(), 512, 384, imgId, maxitem+500-1, 1,  1,game_selflayer,0.5,0.5);
					}	
					//海底
					else if(iniInfos.hz_home_page_btn_value==7){
						int imgId =getContext().getResources().getIdentifier("hz_game_item_"+myitemdetail[selectstoreitem].itemid,"drawable",getContext().getPackageName());
						swkdTools.addPicF(getContext(), 512, 384, imgId, maxitem+500-1, 1,  1,game_selflayer,0.5,0.5);
					}	
					else {
						int imgId =getContext().getResources().getIdentifier("hz_game_item_"+myitemdetail[selectstoreitem].itemid+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
						swkdTools.addPicF(getContext(), 512, 384, imgId, maxitem+500-1, 1,  1,game_selflayer,0.5,0.5);
					}	
					// The saved position is the item's top-left corner, as initData places it on reload.
					AbsoluteLayout.LayoutParams lpItem = (AbsoluteLayout.LayoutParams) game_selflayer.getChildByTag(maxitem+500-1).getLayoutParams();
					dm_write("UserX_"+iniInfos.roomindex+"_"+maxitem+"_"+iniInfos.hz_home_page_btn_value,""+lpItem.x);
					dm_write("UserY_"+iniInfos.roomindex+"_"+maxitem+"_"+iniInfos.hz_home_page_btn_value,""+lpItem.y);
					// Recolours the price labels, since some entries may no longer be affordable
					// with the lowered star count.
					changeprice();//通知价变更
				}
			}
		} else {//可操作阶段
			if (!ismove) {
				if (selectuseritem < 0) {
					// A tap on no item drops any selection and parks the delete button, then
					// changes the background part under the finger.
					Button btnDel =(Button) game_btnlayer.getChildByTag(15999);
					AbsoluteLayout.LayoutParams lpbtn = (AbsoluteLayout.LayoutParams)btnDel.getLayoutParams();
					AbsoluteLayout.LayoutParams lpbtnn = new AbsoluteLayout.LayoutParams(lpbtn.width, lpbtn.height, 0, -100);
					btnDel.setLayoutParams(lpbtnn);
					selectitemid=-1;


					int skyCount = 1;
					int pointR = 0;
					// For each scene, skyCount is the number of sky or wallpaper variants and pointR
					// is the height in design pixels, measured from the bottom, of the area that
					// counts as the floor and line region.
					switch (iniInfos.hz_home_page_btn_value) {
					case 1:// 家+jia
						skyCount = 15;
						pointR = 260;
						break;
					case 2:// 花朵花园+huaduo
						skyCount = 4;
						pointR = 370;
						break;
					case 3:// 农场+nn
						skyCount = 14;
						pointR = 260;
						break;
					case 4:// 动物园+dw
						skyCount = 12;
						pointR = 468;
						break;
					case 5:// 城堡+chengbao
						skyCount = 4;
						pointR = 526;
						break;
					case 6:// 未来+vv
						skyCount = 4;
						pointR = 240;
						break;
					case 7:// 海底+h
						skyCount = 3;
						pointR = 250;
						break;
					}
					// pointR is turned from a height above the bottom into a screen y; e.g. scene
					// 1 uses 768-260 = 508, so taps at or above design y 508 change the wallpaper.
					pointR = swkdTools.getTransPosY(getContext(), 768-pointR, theApp.g_nScreenHeight, 0);
					if (Y <= pointR) {
						// The loop ends only when a value other than the current index comes up,
						// so skyCount must be at least 2. The result is always in 1..skyCount.
						while(true) {
							int_temp=arc4random() % skyCount + 1;
							if(farm_sky_index!=int_temp)break;
						}
						// The new variant is saved at once, and the tag 1 picture is swapped in
						// place using the scene's drawable naming.
						farm_sky_index = int_temp;
						dm_write("Game_Sky"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value, ""+farm_sky_index);
						//海底
						if(iniInfos.hz_home_page_btn_value == 7){
							int idImg = getContext().getResources().getIdentifier("hz_game_sky_"+farm_sky_index,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(1);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						}
						else if (iniInfos.hz_home_page_btn_value == 1) {
							int idImg = getContext().getResources().getIdentifier(
									"hz_game_wallpaper_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(1);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						} 
						else if (iniInfos.hz_home_page_btn_value == 2) {
							int idImg = getContext().getResources().getIdentifier(
									"hz_game_sky_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(1);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						}
						else if (iniInfos.hz_home_page_btn_value == 3) {
							int idImg = getContext().getResources().getIdentifier(
									"wallpaper_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(1);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						}
						else if (iniInfos.hz_home_page_btn_value == 4) {
							int idImg = getContext().getResources().getIdentifier(
									"hz_game_zoo_bg_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(1);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						}
						else if (iniInfos.hz_home_page_btn_value == 5) {
							int idImg = getContext().getResources().getIdentifier(
									"hz_game_sky_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(1);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						}
						else if (iniInfos.hz_home_page_btn_value == 6) {
							int idImg = getContext().getResources().getIdentifier(
									"hz_game_sky_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(1);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						}
					} else if(Y>=swkdTools.getTransPosY(getContext(), 508, ((int) (768 * theApp.g_nScaleY)), 0)&& Y<=swkdTools.getTransPosY(getContext(), 568, (int)(768 * theApp.g_nScaleY), 0)) {
						if (iniInfos.hz_home_page_btn_value == 1||iniInfos.hz_home_page_btn_value == 3) {
							if (iniInfos.hz_home_page_btn_value == 1) {
								while(true){
									int_temp=arc4random() % 6 + 1;
									if(lineindex!=int_temp) break;
								}
							} else if (iniInfos.hz_home_page_btn_value == 3) {
								while(true){
									int_temp=arc4random() % 11 + 1;
									if(lineindex!=int_temp) break;
								}
							}
							lineindex = int_temp;
							dm_write("Game_Line"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value, ""+lineindex);
							if (iniInfos.hz_home_page_btn_value == 1) {
								int idImg = getContext().getResources().getIdentifier(
										"hz_game_line_"+lineindex+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
								ImageView scenePic = (ImageView)this.getChildByTag(3);
								swkdTools.ChangePic(getContext(),scenePic,idImg);
							}
							else if (iniInfos.hz_home_page_btn_value == 3) {
								int idImg = getContext().getResources().getIdentifier(
										"line_"+lineindex+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
								ImageView scenePic = (ImageView)this.getChildByTag(3);
								swkdTools.ChangePic(getContext(),scenePic,idImg);
							}
						}
					} else {
						// Taps below the band change the floor. So do taps between the sky area
						// and the band when the sky area ends above design y 508, e.g. scene 2,
						// whose sky area ends at 398.
						int floorCount=1;
						switch (iniInfos.hz_home_page_btn_value) {
						case 1:// 家
							floorCount=23;
							break;
						case 2:// 花朵花园
							floorCount=12;
							break;
						case 3:// 农场
							floorCount=14;
							break;
						case 4:// 动物园
							floorCount=11;
							break;
						case 5:// 城堡
							floorCount=4;
							break;
						case 6:// 未来
							floorCount=4;
							break;
						case 7:// 海底
							floorCount=3;
							break;	
						}
						// As with the sky, floorCount must be at least 2 for this loop to end.
						while(true){
							int_temp=arc4random() % floorCount + 1;
							if(farm_fl_index!=int_temp)break;
						}
						farm_fl_index = int_temp;
						// As with the sky, the new floor variant is saved, then the tag 2 picture
						// is swapped using the scene's drawable naming.
						dm_write("Game_Fl"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value, ""+farm_fl_index);
						//海底
						if(iniInfos.hz_home_page_btn_value == 7){
							int idImg = getContext().getResources().getIdentifier("hz_game_floor_"+farm_fl_index,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(2);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						}
						else if (iniInfos.hz_home_page_btn_value == 1) {
							int idImg = getContext().getResources().getIdentifier(
									"hz_game_floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(2);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						} 
						else if (iniInfos.hz_home_page_btn_value == 2) {
							int idImg = getContext().getResources().getIdentifier(
									"hz_game_road_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(2);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						}
						else if (iniInfos.hz_home_page_btn_value == 3) {
							int idImg = getContext().getResources().getIdentifier(
									"floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(2);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						}
						else if (iniInfos.hz_home_page_btn_value == 4) {
							int idImg = getContext().getResources().getIdentifier(
									"hz_game_zoo_fl_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(2);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						}
						else if (iniInfos.hz_home_page_btn_value == 5) {
							int idImg = getContext().getResources().getIdentifier(
									"hz_game_floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(2);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						}
						else if (iniInfos.hz_home_page_btn_value == 6) {
							int idImg = getContext().getResources().getIdentifier(
									"hz_game_floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value,"drawable",getContext().getPackageName());
							ImageView scenePic = (ImageView)this.getChildByTag(2);
							swkdTools.ChangePic(getContext(),scenePic,idImg);
						}
					}
				}
			} else {					
					// The drop position is the finger less the grip offset, saved as the slot's
					// top-left x and y and read back by initData.
					if (selectuseritem > -1) {

						View v = game_selflayer.getChildByTag(useritems[selectuseritem].tag);
						if(v!=null){
							AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) v
									.getLayoutParams();
							AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
									lpPre.width, lpPre.height, X-displace_x,Y-displace_y);
							v.setLayoutParams(lp);
							dm_write("UserX_"+iniInfos.roomindex+"_"+(selectuseritem+1)+"_"+iniInfos.hz_home_page_btn_value, ""+(X-displace_x));
							dm_write("UserY_"+iniInfos.roomindex+"_"+(selectuseritem+1)+"_"+iniInfos.hz_home_page_btn_value, ""+(Y-displace_y));

							Button btnDel =(Button) game_btnlayer.getChildByTag(15999);
							AbsoluteLayout.LayoutParams lpbtn = (AbsoluteLayout.LayoutParams)btnDel.getLayoutParams();
							AbsoluteLayout.LayoutParams lpbtnn = new AbsoluteLayout.LayoutParams(lpbtn.width, lpbtn.height, lp.x+lp.width-lpbtn.width-8, lp.y+lpbtn.height);
							btnDel.setLayoutParams(lpbtnn);
						}
					} else {
						// A drag that started on no item only clears the selection.
						Button btnDel =(Button) game_btnlayer.getChildByTag(15999);
						AbsoluteLayout.LayoutParams lpbtn = (AbsoluteLayout.LayoutParams)btnDel.getLayoutParams();
						AbsoluteLayout.LayoutParams lpbtnn = new AbsoluteLayout.LayoutParams(lpbtn.width, lpbtn.height, 0, -100);
						btnDel.setLayoutParams(lpbtnn);
						selectitemid=-1;
					}
			}
		}
		// The selection is cleared on every lift; selectitemid alone carries over to the delete
		// button.
		selectuseritem = -1;
		selectstoreitem = -1;
		ismove = false;
		pro_touch_y = 0;
		displace_x=0;
		displace_y=0;
	}

	/**
	 * Recolours each price label after the star count changes, with the same rule initData uses;
	 * labels are found by tag 2400+i and skipped when absent. E.g. 10 stars against a price of 12
	 * gives red.
	 */
	private void changeprice() {
		for (int i = 0; i < iniInfos.hz_gameitem.size(); i++) {
			TextView v = (TextView)game_buylayer.getChildByTag(2400 + i);
			if (v != null) {
				if(iniInfos.starnum >= iniInfos.hz_gameitem.get(i).price){
					v.setTextColor(Color.WHITE);
				}else{
					v.setTextColor(Color.RED);
				}
			}
		}
	}
	
	
	/**
	 * initData must have created bgmPlayer before pause or resume is called.
	 */
	@Override
	public void pause() {
		bgmPlayer.pause();
	}
	
	@Override
	public void resume(){
		bgmPlayer.start();
	}
	
	public void dealloc(){
		// Releases the music player and clears the field, so pause and resume must not be called
		// afterwards.
		super.dealloc();
		bgmPlayer.stop();
		bgmPlayer.release();
		bgmPlayer = null;
	}
	/**
	 * Copy of one shop entry's id and price, kept in myitemdetail.
	 */
	private class struct_item{
		int itemid;
		int price;
	};
	/**
	 * One placed-item slot: whether it holds an item, its view tag (500 + slot), the item id and
	 * its saved top-left position.
	 */
	private class struct_useritem{
		boolean isexist;
		int tag,itemid;
		int x,y;
	};
	/**
	 * Child layers attached at the end of initData: placed items, top menu, shop and delete
	 * button.
	 */
	private swkdBaseLayout game_selflayer, game_menulayer , game_buylayer ,game_btnlayer;
}

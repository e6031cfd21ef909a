/*
 * Runs the app's main screen: a list of articles fetched page by page over HTTP, headed by an
 * auto-advancing carousel of up to five ads. Background threads make each network call and hand
 * the parsed list to a main-thread Handler by message code: 0 is the first article page, 1 a
 * load-more request, 2 the next page, 3 the ads and 4 a carousel step. The handler copies unseen
 * items into the local database by id. It falls back to stored rows when the first article fetch
 * or the ad fetch returns nothing. Scrolling to the footer sends code 1, and a scheduled task
 * alive between onStart and onStop sends code 4 every three seconds; page, count, datalist, urls
 * and currentItem are the state shared across these paths.
 */
package com.privivex.jmbb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privivex.jmbb.database.DatabaseHelper;
import com.privivex.jmbb.util.AdInfo;
import com.privivex.jmbb.util.ArticleInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.umeng.update.UmengUpdateAgent;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Only read when a load-more result arrives: a page shorter than this is taken as the last one
	 * and the footer is removed. The request itself sends no page size.
	 */
	protected static final int MAX_PER_PAGE = 20;//一次加载多少文章
	/**
	 * Table names passed to dbHelper.query when checking which fetched ids are already stored.
	 */
	private static final String ARTICLE_TABLE = "Article_Info";
	private static final String AD_TABLE = "Ad_Info";
	
	private Context context;
	private ListView listview;
	private View loadMoreView;
	private View adView;
	private ImageButton titleLeft;
	private ImageButton titleRight;
	private ViewPager viewPager;//广告图片框
	private TextView adName;//广告名
	private List<ImageView> imageViews;//滑动的图片集合
	private List<View> dots; //轮播指示点
	/**
	 * Shared by carousel images and list rows; the disk cache it enables is what the item click
	 * reads back as the article's local picture path.
	 */
	DisplayImageOptions options;
	private DatabaseHelper dbHelper;
	private ScheduledExecutorService scheduledExecutorService;
	private ListViewAdapter adapter;
	private List<ArticleInfo> datalist = new ArrayList<ArticleInfo>();
	private List<AdInfo> adList = new ArrayList<AdInfo>();
	private Handler handler;
	/**
	 * One-based page number sent as the "page" form field; loadMoreData raises it before fetching,
	 * so the first load-more asks for page 2.
	 */
	private int page = 1;
	/**
	 * Derived in onScroll from the visible range; the idle scroll check compares it with count.
	 */
	private int lastItem = 0;
	/**
	 * Number of articles received from the network so far. It is set in case 0 and raised in case
	 * 2. When case 0 falls back to the database it stays 0, because it is read before datalist is
	 * replaced.
	 */
	private int count = 0;
	/**
	 * Both arrays have five slots filled from the ad list, so slots past the ad count hold null.
	 */
	private String[] titles = null;
	private String[] urls = null;
	/**
	 * Carousel page index, written by ScrollTask on the executor thread and by onPageSelected, and
	 * read by case 4 to move the pager.
	 */
	private int currentItem = 0;
	/**
	 * Set when case 1 starts a LoadMoreThread and cleared when its result arrives in case 2.
	 */
	private boolean loadingMore = false;
	
    //当前轮播页
	
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds views, listeners and the Handler first and starts the two fetch threads last, so
		// every result message finds the Handler and the list already set up.
		super.onCreate(savedInstanceState);
		// The image loader must be initialised before any displayImage call in getImageViews or
		// the list adapter.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Window features have to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		//注册信鸽
		XGPushManager.registerPush(getApplicationContext());
		
		//友盟更新插件
		UmengUpdateAgent.update(this);
		
		context = this;	

		listview = (ListView)findViewById(R.id.NewList);
		
		// Footer and header are inflated without a parent and only attached to the list further
		// down, after the Handler exists.
		loadMoreView = LayoutInflater.from(context).inflate(R.layout.loadmore, null);
		adView = LayoutInflater.from(context).inflate(R.layout.ad, null);
		viewPager = (ViewPager)adView.findViewById(R.id.viewPager);
		adName = (TextView)adView.findViewById(R.id.adTitle);
		imageViews = new ArrayList<ImageView>();
		
		dbHelper = new DatabaseHelper(context);
		
		
		titleLeft = (ImageButton)findViewById(R.id.TitleLeft);
		titleLeft.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url","http://content.example/jmbb/best.php");
				Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		titleRight = (ImageButton)findViewById(R.id.UserCenter);
		titleRight.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url","http://content.example/jmbb/play.php");
				Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// Five dots match the five carousel slots; onPageSelected indexes this list by page
		// position.
		dots = new ArrayList<View>();
		dots.add(adView.findViewById(R.id.v_dot0));
		dots.add(adView.findViewById(R.id.v_dot1));
		dots.add(adView.findViewById(R.id.v_dot2));
		dots.add(adView.findViewById(R.id.v_dot3));
		dots.add(adView.findViewById(R.id.v_dot4));
		
		options = new DisplayImageOptions.Builder().
				cacheInMemory(true).
				cacheOnDisk(true).
				considerExifParams(true).
				build();
		
		// Created on the main thread, so handleMessage runs there and may touch views and the
		// database helper, while the worker threads only post results.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 0://初始化listView数据
					{
						System.out.println("case-0---");
						// On any network or JSON error loadData returns what it parsed so far,
						// often an empty list, which sends this case to the database fallback
						// below.
						datalist = (List<ArticleInfo>)msg.obj;
						
						//加载到数据库
						Cursor articleCursor = dbHelper.query(ARTICLE_TABLE);
						// For each fetched article the whole cursor is scanned for a row whose _id
						// equals the article id, and the article is inserted only if none matches.
						// Example: fetched ids A and B with A already stored inserts only B.
						for(int i = 0; i < datalist.size(); i ++){
							int sameCount = 0;
							articleCursor.moveToFirst();
							while(articleCursor.isAfterLast() == false){
								int index = articleCursor.getColumnIndex("_id");
								String compareInfo = articleCursor.getString(index);
								if(compareInfo != null && compareInfo.equals(datalist.get(i).getId())){
									sameCount ++;
								}
								articleCursor.moveToNext();
							}								
							if(sameCount == 0){
								dbHelper.insertArticle(datalist.get(i));
							}
								
						}
						articleCursor.close();
						
						count = datalist.size();	
						// The adapter keeps a reference to datalist itself, so case 2 can append
						// to datalist and just notify the adapter.
						if(datalist.size() > 0){
							adapter = new ListViewAdapter(context, datalist, R.layout.listitem);
							listview.setAdapter(adapter);
						}else {
							// An empty fetch is treated as offline: the footer is removed and
							// stored articles are shown instead, with count left at 0.
							Toast.makeText(context, "网络未连接",Toast.LENGTH_LONG).show();
							
							//无网络时移除加载更多，改用数据库中的文章
							listview.removeFooterView(loadMoreView);
							
							datalist = dbHelper.getArticle();
							adapter = new ListViewAdapter(context, datalist, R.layout.listitem);
							listview.setAdapter(adapter);
						}
						
					}break;
				// Sent by the scroll listener when the list comes to rest at its last row.
				case 1://加载更多
					{
						System.out.println("case-1---");
						// Only one load-more runs at a time, so page is raised once per page.
						if(!loadingMore){
							loadingMore = true;
							LoadMoreThread mlt = new LoadMoreThread();
							mlt.start();
						}
					}break;
				case 2://查询占位加载下一页
					{
						System.out.println("case-2---");
						loadingMore = false;
						// Result of LoadMoreThread, which has already raised page.
						List<ArticleInfo> tempList = (List<ArticleInfo>)msg.obj;
						// Rows are appended to the same list object the adapter holds. An empty
						// result means there are no more articles, so the footer goes.
						if(tempList.size() > 0){
							datalist.addAll(tempList);
							int temp = tempList.size();//判断返回的是否小于最大个数count
							// Example: a page of 12 is under 20, so the footer is removed and
							// count grows by 12; a page of 20 keeps the footer and count goes from
							// 20 to 40.
							if(temp < MAX_PER_PAGE){
								//判断数组个数是否等于最大个数，小于则移除加载更多
								listview.removeFooterView(loadMoreView);
							}
							// count must track the rows now in the list so the next idle check
							// fires at the new bottom.
							count += temp;	
							adapter.notifyDataSetChanged();
						}else {
							//没有更多文章，移除加载更多
							listview.removeFooterView(loadMoreView);
						}
						
					}break;
				case 3://初始化广告数据
					{
						System.out.println("case-3----");
						adList = (List<AdInfo>)msg.obj;
						
						//加载到数据库
						Cursor adCursor = dbHelper.query(AD_TABLE);
						// Same id-by-id duplicate check as for articles, applied to the ad table.
						for(int i = 0; i < adList.size(); i ++){
							int sameCount = 0;
							adCursor.moveToFirst();
							while(adCursor.isAfterLast() == false){
								int index = adCursor.getColumnIndex("_id");
								String compareInfo = adCursor.getString(index);
								if(compareInfo != null && compareInfo.equals(adList.get(i).getId())){
									sameCount ++;
								}
								adCursor.moveToNext();
							}								
							if(sameCount == 0){
								dbHelper.insertAd(adList.get(i));
							}
								
						}
						adCursor.close();
						
						
						//ViewPager广告滑动条	
						if(adList.size() > 0){
							urls = getUrls(adList);
							imageViews = getImageViews(adList);
							titles = getTitles(adList);
							viewPager.setAdapter(new ViewPagerAdapter(imageViews, urls, titles));
							viewPager.setOnPageChangeListener(new MyPageChangeListener(titles));
						}else {
							adList = dbHelper.getAd();
							urls = getUrls(adList);
							imageViews = getImageViews(adList);
							titles = getTitles(adList);
							viewPager.setAdapter(new ViewPagerAdapter(imageViews, urls, titles));
							viewPager.setOnPageChangeListener(new MyPageChangeListener(titles));
						}
						
					}break;
				case 4://广告跳转到下一页
					// ScrollTask runs off the main thread, so it only bumps currentItem and the
					// pager is moved here on the UI thread.
					viewPager.setCurrentItem(currentItem);
					break;
				// Sent once from onCreate; it does nothing.
				case 5:
					
					break;
				}
			}
		};
		
		listview.addFooterView(loadMoreView);  //设置列表底部视图
		listview.addHeaderView(adView);
		
		//单击
		listview.setOnItemClickListener(new OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				// Position 0 is the ad header, so article i sits at list position i+1; the row after
				// the last article is the load-more footer.
				if(position < 1 || position > datalist.size()){
					return;
				}
				// Position was checked above, so position-1 is a valid article index.
				bundle.putString("url", datalist.get(position-1).getUrl().toString());
				bundle.putString("title", datalist.get(position-1).getTitle().toString());
				// Looks up the file the image loader's disk cache uses for the article's picture
				// URL and passes its path on.
				bundle.putString("picturePath",ImageLoader.getInstance().getDiscCache().get(datalist.get(position-1).getPictureUrl()).getPath());
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		//滑动监听
		listview.setOnScrollListener(new OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
					//当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Records in the adapter whether the list is flinging.
					adapter.setFlagBusy(false);
					// Example: header at position 0, twenty articles at 1 to 20 and the footer at
					// 21. With the footer as the last visible row, lastItem is 21 minus 1, which
					// is 20 and equals count, so a load-more is requested.
					if(lastItem == count){
						loadMoreView.setVisibility(View.VISIBLE);
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapter.setFlagBusy(false);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					adapter.setFlagBusy(true);
					break;
				}
			}			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Last visible position is firstVisibleItem+visibleItemCount-1; one more is
				// subtracted for the header, so the footer's position maps to count.
				lastItem = firstVisibleItem + visibleItemCount - 2;
			}
		});
		
		
		// Message code 5 has an empty case in the handler.
		Message msg=new Message();
		msg.what=5;
		handler.sendMessage(msg);
		
		//启动线程加载网络文章数据
		ListThread mt=new ListThread();  
		// Articles and ads load in parallel, and their messages (0 and 3) may arrive in either
		// order; each case touches only its own views.
		LoadAdThread at = new LoadAdThread();
		
		mt.start();  
		at.start();   
	}
	
	/**
	 * Statistics service is told about each resume and pause of this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {  
        super.onPause();  
        StatService.onPause(this);
                                                  
    } 
	
	/**
	 * Copies at most five ad URLs into a fixed five-slot array; with three ads, slots 3 and 4 stay
	 * null.
	 */
	protected String[] getUrls(List<AdInfo> lists){//获取广告Url
		String[] mUrls = new String[5];//存放Url的数组
		for(int i = 0; i < lists.size() && i < 5; i ++){
			mUrls[i] = lists.get(i).getUrl();
		}
		
		
		return mUrls;
	}
	
	/**
	 * A shut-down executor cannot take new tasks, so each start creates a fresh one. The first
	 * step runs after 2 s, then one every 3 s.
	 */
	@Override
    protected void onStart() {         
        //延迟2s后每隔3s更新轮播广告图片
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();    
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),2, 3, TimeUnit.SECONDS);    	 
        super.onStart();
    }

 
    
    /**
     * Shutting down here stops further carousel steps while the screen is not visible; onStart
     * makes a new executor.
     */
    @Override
    protected void onStop() {
         //退出Activity前关闭轮播线程
        scheduledExecutorService.shutdown();
        super.onStop();
    }
	
	/**
     * 完成界面图片的轮换
     */
    private class ScrollTask implements Runnable {
        /**
         * Wraps at five whatever the ad count: 3 becomes 4, and 4 becomes 0. Only the index
         * changes here; the Handler moves the pager.
         */
        public void run() {
	        synchronized (viewPager) {
	           currentItem = (currentItem+1)%5;
	           Message msg = new Message();
	            msg.what = 4;
	            handler.sendMessage(msg);
	        }
        }

    }
    
    /**
     * ViewPage适配器
    */
    private class ViewPagerAdapter extends PagerAdapter{
    	
    	/**
    	 * Holds the prebuilt image views and the URL and name arrays from case 3.
    	 */
    	List<ImageView> mImageViews;
    	String[] mUrls;
    	String[] mNames;
    	String url = null;
		String mName = null;
        public ViewPagerAdapter(List<ImageView> imageViews, String[] urls, String[] names){
            this.mImageViews=imageViews;
            this.mUrls = urls;
            this.mNames = names;
        }
        @Override
        public int getCount() {
            // This reads the outer imageViews field. Case 3 assigns that field just before
            // building the adapter, so it is the same list as mImageViews.
            return imageViews.size();//getCount是根据图片的数量确定的
        }
 
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, so identity is the match.
            return view==object;
        }
 
        @Override
        public void destroyItem(View container, int position, Object object) {
  
            ((ViewPager) container).removeView((View) object);
        }
 
        @Override
        public Object instantiateItem(View container, int position) {
        	// Each time a page is built the caption is set to the first ad's name; onPageSelected
        	// then sets the selected page's name.
        	mName = mNames[0];
    		adName.setText(mName);
            ((ViewPager) container).addView(mImageViews.get(position));
            return mImageViews.get(position);
        }
        
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
 
        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state, and restoreState does nothing with it.
            return null;
        }
 
        @Override
        public void startUpdate(View container) {
        }
 
        @Override
        public void finishUpdate(View container) {
        }
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Posts the current page as a form field, reads the whole body as a string and parses its
	 * "article" array. Each item needs id, counter, picture, title and url. The counter gets a
	 * suffix, so "15" is stored as "15点击". Any exception is printed and the items parsed before it
	 * are returned. Must run off the main thread; only the worker threads call it.
	 */
	private List<ArticleInfo> loadData(){//加载数据
		List<ArticleInfo> list = new ArrayList<ArticleInfo>();
		try{
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page",Integer.toString(page)));
			request.setURI(new URI("http://content.example/api/article/list.php"));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			request.setEntity(entity);
			HttpResponse response = httpClient.execute(request);
			String strResult = EntityUtils.toString(response.getEntity());

	        JSONObject jsonObj = new JSONObject(strResult);
	        JSONArray jsonObjs = jsonObj.getJSONArray("article");
	        for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject oj = (JSONObject) jsonObjs.opt(i);
                ArticleInfo ai = new ArticleInfo();
                ai.setId(oj.getString("id"));
                ai.setCounter(oj.getString("counter") + "点击");
                ai.setPictureUrl(oj.getString("picture"));
                ai.setTitle(oj.getString("title"));
                ai.setUrl(oj.getString("url"));
                list.add(ai);
            }
			
			System.out.println("page---"+page);
			System.out.println("list---length---"+list.size());
			return list;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Raises page before the request, so repeated calls walk pages 2, 3 and so on.
	 */
	private List<ArticleInfo> loadMoreData(){//加载更多
		page += 1;//分页片数加1
		return loadData();//调用加载数据函数
	}
	
	/**
	 * Same request and parse pattern as loadData, with type "article" posted and an "ad" array of
	 * id, name, picture and url read back. On failure the items parsed so far, often none, are
	 * returned.
	 */
	private List<AdInfo> loadAdData(){
		List<AdInfo> list = new ArrayList<AdInfo>();
		try{
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type","article"));
			request.setURI(new URI("http://content.example/api/ad/get.php"));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			request.setEntity(entity);
			HttpResponse response = httpClient.execute(request);
			String strResult = EntityUtils.toString(response.getEntity());

	        JSONObject jsonObj = new JSONObject(strResult);
	        JSONArray jsonObjs = jsonObj.getJSONArray("ad");
	        for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject oj = (JSONObject) jsonObjs.opt(i);
                AdInfo ai = new AdInfo();
                ai.setId(oj.getString("id"));
                ai.setName(oj.getString("name"));
                ai.setPictureUrl(oj.getString("picture"));
                ai.setUrl(oj.getString("url"));
                list.add(ai);
            }
			
			return list;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
     * 填充ViewPagerAdapter的图片集合
     * 
     * @param lists 广告数据
     * @return 轮播图片集合
     */
    public List<ImageView> getImageViews(List<AdInfo> lists) {
    	// This local list shadows the field of the same name; case 3 stores the returned list back
    	// into that field.
    	List<ImageView> imageViews = new ArrayList<ImageView>();
    	// One listener per call, but its displayed-URI list is static, so the fade-in happens once
    	// per URI across all instances.
    	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        // At most five ads are shown, one per dot.
        for (int i = 0; i < lists.size() && i < 5; i++) {
        	ImageView imageView = new ImageView(MainActivity.this);
            imageView.setScaleType(ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(lists.get(i).getPictureUrl(), imageView, options,animateFirstListener);
            imageViews.add(imageView);
        }

        //轮播广告添加点击事件
        if(imageViews.size() > 0) imageViews.get(0).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// urls is read when the click happens, so it reflects the latest assignment in
				// case 3.
				bundle.putString("url", urls[0]);
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});       
        // Indices 1 to 4 get the same kind of listener, each only if that many ads exist. With
        // three ads only indices 0, 1 and 2 become clickable.
        if(imageViews.size() > 1) imageViews.get(1).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url", urls[1]);
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});        
        if(imageViews.size() > 2) imageViews.get(2).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url", urls[2]);
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});        
        if(imageViews.size() > 3) imageViews.get(3).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url", urls[3]);
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});        
        if(imageViews.size() > 4) imageViews.get(4).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url", urls[4]);
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
        
        return imageViews;
    }
    
    /**
     * Reads at most the first five ads, one title per dot.
     */
    public String[] getTitles(List<AdInfo> lists){//获取标题
		// With two ads, indices 2 to 4 stay null; onPageSelected shows whatever sits at the
		// selected index.
		String[] mtitles = new String[5];//存放标题的数组
		for(int i = 0; i < 5 && i < lists.size(); i ++){
			mtitles[i] = lists.get(i).getName();
		}
		
		
		return mtitles;
	}
	
    /**
     * Keeps caption, dots and currentItem in step with the visible page, so auto-advance continues
     * from a page the user swiped to.
     */
    private class MyPageChangeListener implements OnPageChangeListener {//绑定广告文本监听器
    	/**
    	 * Previously focused dot, reset to normal before the new one is highlighted.
    	 */
    	private int oldPosition = 0;
    	String[] titles = null;
    	public MyPageChangeListener(String[] titles){
    		this.titles = titles;
    	}
 
        public void onPageSelected(int position) {
        	currentItem = position;
			adName.setText(titles[position]);
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
        	
        }

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		public void onPageScrollStateChanged(int state) {
			
		}
 
    }
	
	//监听加载图片
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
 
	    /**
	     * Static and synchronized: one record of already-shown image URIs for the whole process,
	     * shared by every listener instance.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	 
	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            // Only the first completed load of a URI fades in over 500 ms; later loads of the
	            // same URI appear without animation.
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}
	
	/**
	 * Fetches page 1 once at startup and posts it as code 0.
	 */
	public class ListThread extends Thread {//首次加载文章
		
		public void run() {
			
			super.run();
			
			List<ArticleInfo> lists = loadData();
			Message msg = new Message();
			msg.obj = lists;
			msg.what = 0;
			handler.sendMessage(msg);//占位传入初始化的数据
		}
	}
	
	/**
	 * Fetches the ads once at startup and posts them as code 3.
	 */
	public class LoadAdThread extends Thread {//加载广告
		
		public void run() {
			
			super.run();
			
			List<AdInfo> lists = loadAdData();
			Message msg = new Message();
			msg.obj = lists;
			msg.what = 3;
			handler.sendMessage(msg);//占位传入广告的数据
		}
	}
	
	/**
	 * Started only from case 1 while no other load-more is running; posts the next page as code 2.
	 */
	public class LoadMoreThread extends Thread {//加载更多
		
		public void run() {
			
			super.run();
			
			List<ArticleInfo> lists = loadMoreData();
			Message msg = new Message();
			msg.obj = lists;
			msg.what = 2;
			handler.sendMessage(msg);//占位传入占位的数据
		}
	}
    
	/**
	 * Row adapter over the article list it is given; getCount reads that list's size live, so rows
	 * appended to the shared list show after notifyDataSetChanged.
	 */
	public class ListViewAdapter extends BaseAdapter {//新闻数据适配器

		private static final String TAG = "LoaderAdapter";
		
		private List<ArticleInfo> mArrayList;

		private int mCount;
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private int resource;
		private boolean mBusy = false;

		public ListViewAdapter(Context context, List<ArticleInfo> objects,
				int resource) {
			
			this.mArrayList = objects;
			this.resource = resource;
			this.mCount = objects.size();
			this.mContext = context;
			this.mLayoutInflater = (LayoutInflater) mContext.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}

		@Override
		public int getCount() {
			return null == mArrayList ? 0 : mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null == mArrayList ? null : mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		private class ViewHolder {
	        public ImageView imageView;
	        public TextView titleTextView;
	        public TextView counterTextView;
	    }
		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Each call inflates a new row from the listitem layout and builds its holder;
			// convertView is not reused here.
			View view = mLayoutInflater.inflate(R.layout.listitem, null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.NewItemImage);
            holder.titleTextView = (TextView) view.findViewById(R.id.NewItemTitle);
            holder.counterTextView = (TextView) view.findViewById(R.id.NewItemCounter);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(holder);
            
            holder.titleTextView.setText(mArrayList.get(position).getTitle());
            holder.counterTextView.setText(mArrayList.get(position).getCounter());
            
            // The picture loads asynchronously into the row's ImageView with the shared cache
            // options.
            ImageLoader.getInstance().displayImage(mArrayList.get(position).getPictureUrl(), holder.imageView, options,animateFirstListener);
 
			return view;
		}

	}
}

/*
 * Binds each map in the list to one feed card: avatar, nickname, time and view count, collapsible
 * text, distance, price, an image grid, a reward panel and a QR image. Most clicks on the card's
 * parts first send a GET for the entry through setHttpVolley, then open the map, red-packet share,
 * red-packet details or business page screen. The evaluate action asks the interactor for the
 * poster's chat id, and setHttpResultGetID stores it in imId. It then registers user info for that
 * id and sends an image message through setMessage, which opens a private chat once the send
 * succeeds. imId and chatPosition are adapter-wide state that each evaluate reply overwrites.
 */
package hyf.wonengkeji.com.Adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hyf.wonengkeji.com.Project01_ReleaseInformation.Query.BusinessInformationActivity;
import hyf.wonengkeji.com.RedPacket.RedDetailsActivity;
import hyf.wonengkeji.com.VolleyPakage.HttpVolley;
import hyf.wonengkeji.com.VolleyPakage.HttpVolleyImpl;
import hyf.wonengkeji.com.util.GlideRoundTransform;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.List_Photo;
import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.util.ShareBitmap;
import hyf.wonengkeji.com.util.SysData_DW;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.view.MyGridView;
import hyf.wonengkeji.com.youmai0227.MainGaoDeMap;
import hyf.wonengkeji.com.youmai0227.MainRedShareActivity;
import hyf.wonengkeji.com.youmai0227.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each entry is a map keyed by server field names such as u_head_pic, content, list_img, reward
 * and rewardlog; the adapter only reads the list and never adds to or removes from it.
 */
public class InformationFragment_ListFragment_RecycleViewAdapter extends RecyclerView.Adapter<InformationFragment_ListFragment_RecycleViewAdapter.ViewHolder> {
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;

	/**
	 * The caller's list is kept by reference, so the caller must call the notify methods after
	 * changing it.
	 */
	public InformationFragment_ListFragment_RecycleViewAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself, while parent still
		// supplies the layout params.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_informationfragment_listfragmentadapter1, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// The avatar is loaded with corner radius 10; prefixing "" turns a missing value into the
		// text "null" rather than a null argument.
		Glide.with(context)
				.load("" + list.get(position).get("u_head_pic"))
				.transform(new GlideRoundTransform(context, 10))
				.placeholder(R.mipmap.applogo01_black)
				.error(R.mipmap.applogo01_black)
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL) //缓存全尺寸
				.into(holder.img01);
		holder.tv02.setText("" + list.get(position).get("u_nickname"));
		holder.tv03.setText(list.get(position).get("create_time") + "    浏览量" + list.get(position).get("view"));
		holder.tv04.setText("" + list.get(position).get("content"));
		// Every bind resets the text to five lines, since a recycled holder may still carry
		// another row's expanded 100-line state.
		holder.tv04.setMaxLines(5);
		holder.tv04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setHttpVolley("" + list.get(position).get("id"));
				// At 6 lines or fewer (the collapsed 5) the text expands to 100 lines; otherwise
				// it collapses back to 5.
				if (holder.tv04.getMaxLines() <= 6) {
					holder.tv04.setMaxLines(100);
				} else {
					holder.tv04.setMaxLines(5);
				}
			}
		});
		holder.tv04.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long press copies the whole text to the clipboard; returning false leaves the
				// long click unconsumed.
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(holder.tv04.getText().toString());
				HyfToast.showToast(context, "复制成功");
				return false;
			}
		});


		// Distance gets a "km" suffix and price a "￥" prefix, so a range of 1.2 shows "1.2km".
		holder.tv06.setText(list.get(position).get("range") + "km");
		holder.tv07.setText("￥" + list.get(position).get("price"));
		holder.tv08.setText("" + list.get(position).get("view"));

		List<Map<String, Object>> list_img = new ArrayList<Map<String, Object>>();
		list_img = (List<Map<String, Object>>) list.get(position).get("list_img");
		// The total count appears only above three images, e.g. 5 images shows "共5张". Every entry
		// must hold a list under list_img, because size() is called on it directly.
		if (list_img.size() > 3) {
			holder.tv_photoNum.setVisibility(View.VISIBLE);
			holder.tv_photoNum.setText("共" + list_img.size() + "张");
		} else {
			holder.tv_photoNum.setVisibility(View.GONE);
		}

		// The grid adapter also receives the entry's content and id along with its images.
		InformationFragment_ListFragment_MyGridViewAdapter adapter_gridview = new InformationFragment_ListFragment_MyGridViewAdapter(context, list_img, "" + list.get(position).get("content"), "" + list.get(position).get("id"));
		// Exactly one image gets a single column and equal weights of 11; any other count,
		// including zero, gets three columns with grid weight 21 and wrapper weight 1.
		if (list_img.size() == 1) {
			holder.mygridview.setNumColumns(1);
			holder.mygridview.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 11));
			holder.rlmygridview.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 11));
		} else {
			holder.mygridview.setNumColumns(3);
			holder.mygridview.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 21));
			holder.rlmygridview.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		holder.mygridview.setAdapter(adapter_gridview);
		holder.rl_position.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HyfToast.showToast(context, "点击了位置");
				setHttpVolley("" + list.get(position).get("id"));
				Intent intent_map = new Intent(context, MainGaoDeMap.class);
				// The device's stored lat/lng go out as position_tv_x/position_tv_y and the
				// entry's as x/y. The entry's lat and lng must be numeric strings, or the cast or
				// parse throws.
				intent_map.putExtra("position_tv_x", Double.valueOf(new SysData_DW(context).getLat("")));
				intent_map.putExtra("position_tv_y", Double.valueOf(new SysData_DW(context).getLng("")));
				intent_map.putExtra("name", "" + list.get(position).get("u_nickname"));
				intent_map.putExtra("x", Double.valueOf((String) list.get(position).get("lat")));
				intent_map.putExtra("y", Double.valueOf((String) list.get(position).get("lng")));
				context.startActivity(intent_map);
			}
		});
		holder.rl_evaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setHttpVolley("" + list.get(position).get("id"));
				// Before the chat id request, the row's scroll view is drawn into a bitmap and
				// saved to the gallery.
				ShareBitmap.saveImageToGallery(context, ShareBitmap.getBitmapByView(holder.scrollview));
				InformationFragment_ListFragment_Recycle_Interactor interactor = new InformationFragment_ListFragment_Recycle_InteractorImpl(context);
				interactor.ToHttpPost("" + list.get(position).get("user_id"), "" + list.get(position).get("id"), new InformationFragment_ListFragment_Recycle_Interactor.ToListener() {

					@Override
					public void ToSuccess(String success) {
						// An empty reply means the request failed, so only a toast is shown.
						// Otherwise this row is stored in chatPosition before parsing, because the
						// user info provider and chat opening read the nickname and avatar from
						// it.
						if (success.equals("")) {
							HyfToast.showToast(context, "网络异常  稍后再试");
						} else {
							chatPosition = position;
							setHttpResultGetID(success);
						}
					}
				});
			}
		});
		// reward "0" hides both panels, "1" shows the share panel, "2" shows the details panel,
		// and any other value hides both. reward must be present, because equals is called on it.
		if (list.get(position).get("reward").equals("0")) {
			holder.rl_follow.setVisibility(View.GONE);
			holder.rl_follow1.setVisibility(View.GONE);
		} else if (list.get(position).get("reward").equals("1")) {
			holder.rl_follow.setVisibility(View.VISIBLE);
			holder.rl_follow1.setVisibility(View.GONE);
		} else if (list.get(position).get("reward").equals("2")) {
			holder.rl_follow.setVisibility(View.GONE);
			holder.rl_follow1.setVisibility(View.VISIBLE);
		} else {
			holder.rl_follow.setVisibility(View.GONE);
			holder.rl_follow1.setVisibility(View.GONE);
		}

		holder.rl_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareBitmap.saveImageToGallery(context, ShareBitmap.getBitmapByView(holder.scrollview));
				Intent intent = new Intent(context, MainRedShareActivity.class);
				intent.putExtra("id", "" + list.get(position).get("id"));
				intent.putExtra("ct01", "" + list.get(position).get("u_head_pic"));
				intent.putExtra("ct02", "" + list.get(position).get("u_nickname"));
				intent.putExtra("ct03", "" + list.get(position).get("u_head_pic"));
				// ct03_01 carries the QR code URL, or an empty string when the key is absent or
				// null; ct01 and ct03 both carry the avatar URL.
				if (list.get(position).containsKey("u_wx_code")) {
					if (list.get(position).get("u_wx_code") != null) {
						intent.putExtra("ct03_01", "" + list.get(position).get("u_wx_code"));
					} else {
						intent.putExtra("ct03_01", "");
					}
				} else {
					intent.putExtra("ct03_01", "");
				}
				intent.putExtra("ct04", "" + list.get(position).get("content"));
				intent.putExtra("ct05", "" + list.get(position).get("distance"));
				List_implements li = new List_implements();
				// The image list is wrapped in List_implements so it can be placed in the intent
				// as ct06.
				li.setListMap((List<Map<String, Object>>) list.get(position).get("list_img"));
				intent.putExtra("ct06", li);
				context.startActivity(intent);
			}
		});
		holder.rl_follow1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, RedDetailsActivity.class).putExtra("id", "" + list.get(position).get("id")));
			}
		});

		holder.img01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This click also saves a snapshot of the row to the gallery before opening the
				// business page with type "open".
				ShareBitmap.saveImageToGallery(context, ShareBitmap.getBitmapByView(holder.scrollview));
				Intent intent = new Intent(context, BusinessInformationActivity.class);
				intent.putExtra("id", "" + list.get(position).get("id"));
				intent.putExtra("user_id", "" + list.get(position).get("user_id"));
				intent.putExtra("type", "open");
				context.startActivity(intent);
			}
		});


		List<Map<String, Object>> list_red = new ArrayList<Map<String, Object>>();
		// Both views are hidden explicitly whenever rewardlog is absent or empty, so a recycled
		// holder cannot keep another row's panel. The expand toggle appears only above 24 entries,
		// e.g. 30 entries shows it and 24 does not.
		if (list.get(position).containsKey("rewardlog")) {
			list_red = (List<Map<String, Object>>) list.get(position).get("rewardlog");
			if (list_red.size() == 0) {
				holder.rl_red.setVisibility(View.GONE);
				holder.rl_open_close.setVisibility(View.GONE);
			} else {
				if (list_red.size() > 24) {
					holder.rl_open_close.setVisibility(View.VISIBLE);
				} else {
					holder.rl_open_close.setVisibility(View.GONE);
				}
				holder.rl_red.setVisibility(View.VISIBLE);
				// A new adapter is built on each bind. The toggle flips showAll, refreshes the
				// grid and relabels: "收起" while expanded, "展开" while collapsed.
				final InformationFragment_ListFragment_MyGridViewRedAdapter myRedAdapter = new InformationFragment_ListFragment_MyGridViewRedAdapter(context, list_red);
				holder.mygridview_red.setAdapter(myRedAdapter);
				holder.rl_open_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myRedAdapter.setShowAll(!myRedAdapter.isShowAll());
						myRedAdapter.notifyDataSetChanged();
						if (myRedAdapter.isShowAll()) {
							holder.rl_open_close_tv01.setText("收起");
							holder.rl_open_close_tv02.setText("起");
						} else {
							holder.rl_open_close_tv01.setText("展开");
							holder.rl_open_close_tv02.setText("开");
						}
					}
				});
			}
		} else {
			holder.rl_red.setVisibility(View.GONE);
			holder.rl_open_close.setVisibility(View.GONE);
		}

		// The pending Glide load and the drawable are cleared first, so an entry without u_wx_code
		// doesn't show a recycled row's QR image.
		Glide.clear(holder.imageview_erweima01);
		holder.imageview_erweima01.setImageDrawable(null);
		if (list.get(position).containsKey("u_wx_code")) {
			if (list.get(position).get("u_wx_code") != null)
				Glide.with(context)
						.load("" + list.get(position).get("u_wx_code"))
						.placeholder(R.mipmap.applogo01_black)
						.error(R.mipmap.applogo01_black)
						.skipMemoryCache(false)
						.diskCacheStrategy(DiskCacheStrategy.ALL) //缓存全尺寸
						.into(holder.imageview_erweima01);
		}

	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Caches the row's views once per holder; scrollview is the region that gets snapshotted to
	 * the gallery.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public ScrollView scrollview;
		public LinearLayout rl_ll;
		public ImageView img01;
		public TextView tv02;
		public TextView tv03;
		public TextView tv04;
		public TextView tv06;
		public TextView tv07;
		public TextView tv08;
		public MyGridView mygridview;
		private RelativeLayout rlmygridview;
		public RelativeLayout rl_position;
		public RelativeLayout rl_evaluate;
		public RelativeLayout rl_follow;
		public RelativeLayout rl_follow1;
		private TextView tv_photoNum;
		public RelativeLayout rl_open_close;
		public TextView rl_open_close_tv01;
		public TextView rl_open_close_tv02;
		public RelativeLayout rl_red;
		public MyGridView mygridview_red;
		public ImageView imageview_erweima01;

		public ViewHolder(View itemView) {
			super(itemView);
			scrollview = (ScrollView) itemView.findViewById(R.id.scrollview);
			rl_ll = (LinearLayout) itemView.findViewById(R.id.rl_ll);
			img01 = (ImageView) itemView.findViewById(R.id.img01);
			tv02 = (TextView) itemView.findViewById(R.id.tv02);
			tv03 = (TextView) itemView.findViewById(R.id.tv03);
			tv04 = (TextView) itemView.findViewById(R.id.tv04);
			tv06 = (TextView) itemView.findViewById(R.id.tv06);
			tv07 = (TextView) itemView.findViewById(R.id.tv07);
			tv08 = (TextView) itemView.findViewById(R.id.tv08);
			mygridview = (MyGridView) itemView.findViewById(R.id.mygridview);
			rlmygridview = (RelativeLayout) itemView.findViewById(R.id.rlmygridview);
			rl_position = (RelativeLayout) itemView.findViewById(R.id.rl_position);
			rl_evaluate = (RelativeLayout) itemView.findViewById(R.id.rl_evaluate);
			rl_follow = (RelativeLayout) itemView.findViewById(R.id.rl_follow);
			rl_follow1 = (RelativeLayout) itemView.findViewById(R.id.rl_follow1);
			tv_photoNum = (TextView) itemView.findViewById(R.id.tv_photoNum);
			rl_open_close = (RelativeLayout) itemView.findViewById(R.id.rl_open_close);
			rl_open_close_tv01 = (TextView) itemView.findViewById(R.id.rl_open_close_tv01);
			rl_open_close_tv02 = (TextView) itemView.findViewById(R.id.rl_open_close_tv02);
			rl_red = (RelativeLayout) itemView.findViewById(R.id.rl_red);
			mygridview_red = (MyGridView) itemView.findViewById(R.id.mygridview_red);
			imageview_erweima01 = (ImageView) itemView.findViewById(R.id.imageview_erweima01);
		}
	}

	/**
	 * Chat id parsed from the latest evaluate reply; it stays empty until the first successful
	 * reply.
	 */
	private String imId = "";
	/** The row whose seller imId belongs to. */
	private int chatPosition;

	/**
	 * Order matters: user info is registered and cached before the image is sent, so the opened
	 * chat shows the poster's nickname and avatar. A reply that isn't JSON or lacks imId is only
	 * logged, and nothing is sent.
	 */
	protected void setHttpResultGetID(String success) {
		Log.i("haha", success);

		try {
			imId = new JSONObject(success).getString("imId");
			setUserInfoProvider();
			setMessage();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setUserInfoProvider() {
		// The provider answers only for imId, using the nickname and avatar of row chatPosition,
		// and returns null for any other id. Because it reads chatPosition at call time, a later
		// evaluate tap on another row changes its answer.
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String s) {
				return s.equals(imId) ? new UserInfo(imId, "" + list.get(chatPosition).get("u_nickname"), Uri.parse("" + list.get(chatPosition).get("u_head_pic"))) : null;
			}
		}, true);
		// Pushes the same user info into the cache right away instead of waiting for the provider
		// to be asked.
		RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + imId, "" + list.get(chatPosition).get("u_nickname"), Uri.parse("" + list.get(chatPosition).get("u_head_pic"))));

	}

	private void setMessage() {
		// Sends the first path listed by List_Photo as both the thumbnail and the local image URI.
		// That list must hold at least one entry, and false marks the image as not the full
		// original.
		List_Photo list_photo = new List_Photo(context);
		List<Map<String, Object>> list_Url = new ArrayList<>();
		list_Url = list_photo.getListMap();
		ImageMessage imageMessage = ImageMessage.obtain(
				Uri.fromFile(new File("" + list_Url.get(0).get("image"))),
				Uri.fromFile(new File("" + list_Url.get(0).get("image"))),
				false);

		// The message goes to imId as a private conversation. Only onSuccess opens the chat,
		// titled with the row's nickname; a failed send is only logged, and no chat opens.
		Message myMessage = Message.obtain(imId, Conversation.ConversationType.PRIVATE, imageMessage);
		RongIM.getInstance().sendImageMessage(myMessage, null, null, new RongIMClient.SendImageMessageCallback() {
					@Override
					public void onAttached(Message message) {
						Log.i("haha", "保存数据库成功");
					}

					@Override
					public void onError(Message message, RongIMClient.ErrorCode errorCode) {
						Log.i("haha", "发送失败");
						Log.i("haha", "code" + errorCode);
					}

					@Override
					public void onSuccess(Message message) {
						Log.i("haha", "发送成功");
						RongIM.getInstance().startPrivateChat(context, imId, "" + list.get(chatPosition).get("u_nickname"));
					}

					@Override
					public void onProgress(Message message, int i) {
					}
				}
		);
	}

	/**
	 * Sends a GET for the entry with a token header read from SystemData. The reply is only
	 * logged, and nothing on screen depends on it.
	 */
	private void setHttpVolley(String id) {
		String url = "https://www.service-api.example/api/v2/service/getOneService?id=" + id;

		HashMap<String, String> map_head = new HashMap<String, String>();
		map_head.put("token", new SystemData(context).getToken("hyf006"));
		HttpVolleyImpl volleyImpl = new HttpVolleyImpl(context, url, null, null, map_head, "gridview", "get");

		volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {

			@Override
			public void httpSuccess(String success) {
				Log.i("haha", success);
			}

			@Override
			public void httpFaile(String faile) {
				Log.i("haha", faile);
			}
		});
	}

}

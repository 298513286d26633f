/*
 * Shows one ranking list for a contest, with optional voting. onViewCreated builds the adapter and
 * calls onRefresh. Each requestRank response comes back to the handler, which parses a RankData
 * page, stores the paging cursors lastId, lastRank and lastScore, and feeds the page to
 * RankAdapter. onLoad sends those cursors back for the next page. RankAdapter turns its lists into
 * one flat row sequence: my-rank line, empty tip, top-three block, user rows, judges four per row,
 * description and footer. A vote goes from a row's vote button to openVoteDialog, then the
 * dialog's sure button, then Api.vote, and its result comes back to the handler with arg1 3.
 */
package me.evtatia.app.ui.course;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Levels;
import me.evtatia.app.model.RankData;
import me.evtatia.app.model.RankJudge;
import me.evtatia.app.model.RankUser;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.EvtaTiaCompetitionsActivity;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.adapter.base.BaseRefreshAdapter;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.ui.dialog.VoteDialog;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.utils.ScrollUpCompat;
import me.evtatia.app.widget.ISpringInterface;
import me.evtatia.app.widget.RoundedAsyncImageView;
import me.evtatia.app.widget.refresh.NestedSwipeRefreshLayout;
import me.evtatia.app.widget.refresh.OnRefreshListener;

/**
 * Serves as click listener for the vote dialog's sure button, as refresh and load listener for the
 * adapter's footer through OnRefreshListener, and answers canChildScrollUp through
 * ISpringInterface.
 */
public class RankFragment extends Fragment implements View.OnClickListener, ISpringInterface, OnRefreshListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RankAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Set from outside by setCanVote; RankUserHolder shows the vote button only when this is true
	 * and sortType is "vote".
	 */
	private boolean canVote;
	private VoteDialog voteDialog;
	private NestedSwipeRefreshLayout refreshLayout;
	private String rankType;
	private String sortType;
	private String contestId;
	/**
	 * Passed unchanged to FeedDetailActivity when a ranked work is opened.
	 */
	private int feedType;
	private boolean showMyRank;
	private boolean showTopThree;
	private boolean showJudge;
	private boolean showDesc;
	private String desc;
    /**
     * Kept on the fragment so that each adapter.update copies the judges again, even if setJudges
     * ran before the adapter existed.
     */
    private List<RankJudge> judges;

    /**
     * Paging cursors taken from the last page handled. onLoad sends them and onRefresh replaces
     * them with empty strings.
     */
    private String lastId = "";
    private String lastRank = "";
    private String lastScore = "";
	
    // arg1: 1 = refresh, 2 = load more, 3 = vote
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Responses are sorted by msg.arg1, which is the value given to MessageObj.obtain when
            // the request was made.
            switch (msg.arg1) {
                case 1:
                	// Case 1 has no break. After stopping the host's refresh indicator it falls
                	// through into case 2, so refresh and load-more share one parsing path, and
                	// msg.arg1 still tells them apart below.
                	if (refreshLayout != null) refreshLayout.setRefreshing(false);
                case 2:
                    if (msg.what == 1) {
                        // The unchecked cast relies on Api.isHttpResponseSuccess building an
                        // object of the TypeToken type given here. It returns null when the
                        // response does not parse as a success.
                        APIData<RankData> data = (APIData<RankData>) Api.isHttpResponseSuccess(new TypeToken<APIData<RankData>>() {
                        }.getType(), msg);
                        if (data != null && data.data != null) {
                        	RankData rankData = data.data;
                        	// last_id is taken from the server as is. The rank and score cursors
                        	// come from the last user of this page, so an empty page leaves the
                        	// earlier cursors in place.
                        	lastId = rankData.getLast_id();
                            if (!ListUtils.isEmpty(rankData.getRank())) {
                                RankUser user = rankData.getRank().get(rankData.getRank().size()-1);
                                lastScore = user.getCache_score();
                                lastRank = user.getRank() + "";
                            }
                            // arg1 1 (refresh) makes update clear both user lists first. arg1 2
                            // (load more) appends to them.
                            adapter.update(rankData, msg.arg1 == 1);
                            // A last_id of "0" passes false as hasMore, and
                            // RankAdapter.setFinished may force false for some rank and sort
                            // types.
                            adapter.setFinished(!"0".equals(lastId));
                            notifyAdapter();
                        }
                    } else {
                        // A failed request resets the footer for both a refresh and a load-more,
                        // because case 1 falls through to here.
                        adapter.resetFooter();
                    }
                    break;
                case 3:
                    // For a vote, what != 1 closes the progress dialog, re-enables the sure button
                    // and shows the failure message.
                    if (msg.what == 1) {
                        // The sure button and progress dialog are restored before the result is
                        // read, so the user can try again whatever the server answered.
                        voteDialog.getSureButton().setEnabled(true);
                        progressDialog.dismiss();
                        if (msg.arg2 == 1) {
                            APIData data = (APIData) Api.isHttpResponseSuccess(new TypeToken<APIData>() {
                            }.getType(), msg);
                            // Only result 1 counts as a success. Then the dialog closes, and when
                            // the host is the competitions activity it reloads through its own
                            // onRefresh.
                            if (data != null && data.result == 1) {
                                voteDialog.dismiss();
                                ToastUtil.showToast(getContext(), "投票成功");
                                if(getActivity() instanceof EvtaTiaCompetitionsActivity){
                                	((EvtaTiaCompetitionsActivity) getActivity()).onRefresh();
                                }
                            } else {
                                ToastUtil.showToast(getContext(), "投票未送达，请重试");
                            }
                        }
                    } else {
                        voteDialog.getSureButton().setEnabled(true);
                        progressDialog.dismiss();
                        if (msg.arg2 == 1) {
                            ToastUtil.showToast(getContext(), "投票未送达，请重试");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onLoad() {
    	// Copies the cursors left by the last handled page and asks for the next 20 rows. The
    	// response comes back with arg1 2, so it is appended.
    	String rank = lastRank;
    	String score = lastScore;
        String id = lastId;
        Api.getInstance().requestRank(rankType, sortType, contestId, id, 20, rank, score, MessageObj.obtain(handler, 2, 0));
    }

    @Override
    public void onRefresh() {
        // Starts from the first page with no cursors. arg1 1 makes the handler stop the refresh
        // indicator and clear the adapter lists.
        Api.getInstance().requestRank(rankType, sortType, contestId, "", 20, "", "", MessageObj.obtain(handler, 1, 0));
    }

	/**
	 * The Bundle keys written here must match the ones read in onCreate. Changing one side alone
	 * silently loses the setting.
	 */
	public static RankFragment newInstance(String rankType, String sortType, String contestId, int feedType, boolean showMyRank, boolean showTopThree, boolean showJudge, boolean showDesc) {
		RankFragment fragment = new RankFragment();
		Bundle args = new Bundle();
		args.putString("url_type1", rankType);
		args.putString("url_type2", sortType);
		args.putString("id", contestId);
		args.putInt("type", feedType);
		args.putBoolean("show_my_rank", showMyRank);
		args.putBoolean("show_top_three", showTopThree);
		args.putBoolean("show_judge", showJudge);
		args.putBoolean("show_desc", showDesc);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the string fields stay null, and the flags stay false and 0.
		if (getArguments()!=null) {
			rankType = getArguments().getString("url_type1");
			sortType = getArguments().getString("url_type2");
			contestId = getArguments().getString("id");
			feedType = getArguments().getInt("type", 0);
			showMyRank = getArguments().getBoolean("show_my_rank", false);
			showTopThree = getArguments().getBoolean("show_top_three", false);
			showJudge = getArguments().getBoolean("show_judge", false);
			showDesc = getArguments().getBoolean("show_desc", false);
		}
	}
    
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rank, container, false);
	}
	
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
		// The dialogs are built for each created view, so they are null until onViewCreated has
		// run. The handler's vote branch and onClick depend on them.
		progressDialog = new ProgressDialog(getContext());
		voteDialog = new VoteDialog(getContext());
		// Every click from the vote dialog reaches onClick, which acts only when the clicked view
		// is the sure button.
		voteDialog.setOnSureClickListener(this);
		
        recyclerView = (RecyclerView) view.findViewById(R.id.rank_recycler);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        
        // The fragment becomes the adapter's refresh listener. The footer holder built in
        // onCreateViewHolder receives that listener.
        adapter = new RankAdapter(recyclerView);
        adapter.setRefreshListener(this);
        recyclerView.setAdapter(adapter);
        
        // The first page is requested only after the adapter exists, because the handler calls
        // adapter.update without a null check.
        onRefresh();
    }

	@Override
	public void onClick(View view) {
		if (view.equals(voteDialog.getSureButton())) {
			// The sure button carries the RankUser being voted for as its tag, set in openVoteDialog.
			RankUser user = (RankUser) voteDialog.getSureButton().getTag();
			if (user!=null) {
				progressDialog.show();
				// Sends the count chosen in the dialog for the tagged user. The result returns to
				// the handler as the vote case, which dismisses the progress dialog shown just
				// above.
				Api.getInstance().vote(contestId, voteDialog.getCount(), user.getUid(), MessageObj.obtain(handler, 3, 1, true));
			}
		}
	}
	
	@Override
	public boolean canChildScrollUp() {
		return ScrollUpCompat.canChildScrollUp(recyclerView);
	}

	
	public void setDesc(String desc) {
		// The stored text is also read by the next adapter.update, which blanks it when showDesc
		// is false.
		this.desc = desc;
		if (adapter != null && judges != null) {
			adapter.desc = showDesc ? desc : "";
		}
	}
	
    public void setJudges(List<RankJudge> judges) {
    	this.judges = judges;
        // Changes the adapter's list in place without notifying it. The caller must call
        // notifyAdapter to redraw, and the list stays empty when showJudge is false.
        if (adapter != null) {
        	adapter.judges.clear();
            if (showJudge && judges != null) {
            	adapter.judges.addAll(judges);
            }
        }
	}

    public void setCanVote(boolean canVote) {
		this.canVote = canVote;
	}

	/**
	 * getItemCount, getItemViewType and getItem walk the same sections in the same order. Adding
	 * or reordering a section means changing all three together, or positions shift and the casts
	 * in onBindViewHolder fail.
	 */
	class RankAdapter extends BaseRefreshAdapter {
        private List<RankUser> topThreeUsers = new ArrayList<>();
        private List<RankUser> rankUsers = new ArrayList<>();
        private List<RankJudge> judges = new ArrayList<>();
        private int myScore;
        private int myRank;
        private String desc;

		public RankAdapter(RecyclerView recycler) {
			super(recycler);
		}

		public void update(RankData rankData, boolean clear) {
            if (rankData != null) {
            	// The viewer's score and rank are replaced by every page, including load-more
            	// pages.
            	myScore = rankData.getMy_score();
            	myRank = rankData.getMy_rank();
            	
                if (clear) {
                	rankUsers.clear();
                	topThreeUsers.clear();
                }
                // New rows are appended. Then, while showTopThree is set, rows move from the front
                // of rankUsers into topThreeUsers until it holds three. A first page of 20 gives 3
                // top users and 17 rows, and later pages find the block full and stay as rows.
                if (rankData.getRank() != null) {
                	rankUsers.addAll(rankData.getRank());
                }
                
                while (showTopThree && topThreeUsers.size()<3 && rankUsers.size()>0) topThreeUsers.add(rankUsers.remove(0));
                
                // Judges and description are copied from the fragment again on each page, each
                // filtered by its show flag.
                judges.clear();
                if (showJudge && RankFragment.this.judges!=null) {
                	judges.addAll(RankFragment.this.judges);
                }
                desc = showDesc ? RankFragment.this.desc : "";
            }
        }

		@Override
		public void setFinished(boolean hasMore) {
			// For rankType "challenge" the footer is told there is no more unless sortType is
			// "new". Every other rank type passes hasMore through.
			super.setFinished(!"challenge".equals(rankType) || "new".equals(sortType) ? hasMore : false);
		}
		
		@Override
		public int getItemCount() {
			// Worked count: my rank 5 shown, three top users, 17 rows, 5 judges, a description and
			// finished true gives 1 + 0 + 1 + 17 + (2 rows + 1 title) + 2 + 1 = 25 rows.
			return (showMyRank&&myRank>0?1:0) + (topThreeUsers.size()+rankUsers.size()>0?0:1) + (topThreeUsers.size()>0?1:0) + rankUsers.size() + (judges.size()>0?(judges.size()+3)/4+1:0) + (showDesc&&!TextUtils.isEmpty(desc)?2:0) + (!finished?0:1);
		}

		@Override
		public int getItemViewType(int position) {
			// start counts the rows taken by the sections already passed. Types: 1 section title,
			// 2 top-three block, 3 user row, 4 judge row, 5 plain text, 6 centered empty tip, 7
			// footer.
			int start = 0;
			if (showMyRank&&myRank>0) {
				if (position<start+1) return 5;
				start = start + 1;
			}

			if (topThreeUsers.size()+rankUsers.size()==0) {
				if (position<start+1) return 6;
				start = start + 1;
			}
			
			if (topThreeUsers.size()>0) {
				if (position<start+1) return 2;
				start = start + 1;
			}

			// User rows fill positions start to start + size - 1. With the example above they are
			// positions 2 to 18.
			if (position<start+rankUsers.size()) return 3;
			start = start + rankUsers.size();
			
			if (judges.size()>0) {
				if (position<start+1) return 1;
				start = start + 1;
				
				// Judges take four per row, rounded up: 5 judges give (5+3)/4 = 2 rows, after one
				// title row.
				int judgeCount = (judges.size()+3)/4;
				if (position<start+judgeCount) return 4;
				start = start + judgeCount;
			}

			// The description uses a title row (type 1) and then a plain text row (type 5), the
			// same type as the my-rank line.
			if (showDesc&&!TextUtils.isEmpty(desc)) {
				if (position<start+1) return 1;
				start = start + 1;
				
				if (position<start+1) return 5;
				start = start + 1;
			}
			
			// Any position after all sections is the footer. getItemCount adds it only when
			// finished is true.
			return 7;
		}
		
		/**
		 * Returns the data for a position using the same walk as getItemViewType: a String, the
		 * whole top-three list, one RankUser or a sublist of judges.
		 */
		public Object getItem(int position) {
			int start = 0;
			if (showMyRank&&myRank>0) {
				if (position<start+1) return "我的得分：" + myScore + "分 当前排名第" + myRank + "名";
				start = start + 1;
			}
			
			if (topThreeUsers.size()+rankUsers.size()==0) {
				// The empty tip text differs for the "challenge" rank type.
				if (position<start+1) return "challenge".equals(rankType)?getString(R.string.rank_tip_competition_empty):getString(R.string.rank_tip_empty);
				start = start + 1;
			}
			
			if (topThreeUsers.size()>0) {
				// The top-three row receives the live list, not a copy, and RankTopHolder reads up
				// to three entries from it.
				if (position<start+1) return topThreeUsers;
				start = start + 1;
			}

			if (position<start+rankUsers.size()) return rankUsers.get(position-start);
			start = start + rankUsers.size();
			
			if (judges.size()>0) {
				if (position<start+1) return getString(R.string.rank_tip_title_judges);
				start = start + 1;
				
				int judgeCount = (judges.size()+3)/4;
				// Row k of the judges gets elements 4k up to 4k+4, clipped at the end. With 5
				// judges, row 1 gets subList(4, 5), a single judge.
				if (position<start+judgeCount) return judges.subList((position-start)*4, Math.min((position-start+1)*4, judges.size()));
				start = start + judgeCount;
			}

			if (showDesc&&!TextUtils.isEmpty(desc)) {
				if (position<start+1) return getString(R.string.rank_tip_title_instruction);
				start = start + 1;
				
				if (position<start+1) return desc;
				start = start + 1;
			}
			
			// Only the footer position reaches here.
			return null;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			switch (viewType) {
			case 1:
				return new TipTitleHolder(LayoutInflater.from(getContext()).inflate(R.layout.adapter_simple_text_title, parent, false));
			case 2:
				return new RankTopHolder(LayoutInflater.from(getContext()).inflate(R.layout.fragment_rank_header, parent, false));
			case 3:
				return new RankUserHolder(LayoutInflater.from(getContext()).inflate(R.layout.adapter_rank_user, parent, false));
			case 4:
				return new JudgeHolder(LayoutInflater.from(getContext()).inflate(R.layout.adapter_rank_judge_item, parent, false));
			case 5:
				return new SimpleTextHolder(LayoutInflater.from(getContext()).inflate(R.layout.adapter_simple_text, parent, false));
			case 6:
				return new SimpleTipHolder(LayoutInflater.from(getContext()).inflate(R.layout.adapter_simple_text_center, parent, false));
			case 7:
				// The footer holder is also kept in the inherited footerHolder field, and is built
				// with the recycler and the refresh listener set on this adapter.
				return footerHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view, parent, false), recyclerView, refreshListener);
			default:
				return null;
			}
		}
		
	    @SuppressWarnings("unchecked")
        @Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Each cast matches the object getItem returns for that view type. The two methods
			// must agree, or binding throws ClassCastException.
			switch (getItemViewType(position)) {
			case 1:
				((TipTitleHolder)holder).bindText((String) getItem(position));
				break;
			case 2:
				((RankTopHolder)holder).bind((List<RankUser>) getItem(position));
				break;
			case 3:
				((RankUserHolder)holder).bind((RankUser) getItem(position));
				break;
			case 4:
				((JudgeHolder)holder).bind((List<RankJudge>) getItem(position));
				break;
			case 5:
				((SimpleTextHolder)holder).bindText((String) getItem(position));
				break;
			case 6:
				((SimpleTipHolder)holder).bindText((String) getItem(position));
				break;
			default:
				// The footer row only re-applies the current finished value through the overridden
				// setFinished.
				setFinished(finished);
				break;
			}
		}
	}
	
	/**
	 * Binds the top-three block as three RankTopItem slots that share this holder as their click
	 * listener.
	 */
	class RankTopHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		RankTopItem itemA;
		RankTopItem itemB;
		RankTopItem itemC;
		
		public RankTopHolder(View itemView) {
			super(itemView);
			
			itemA = new RankTopItem(itemView.findViewById(R.id.rankA), this);
			itemB = new RankTopItem(itemView.findViewById(R.id.rankB), this);
			itemC = new RankTopItem(itemView.findViewById(R.id.rankC), this);
		}

        void bind(List<RankUser> users) {
            if(users!=null){
            	// Entries past the end of the list are bound as null, which hides that slot. A
            	// block with two users leaves the third slot invisible.
            	itemA.bind(users.size()>0 ? users.get(0) : null);
            	itemB.bind(users.size()>1 ? users.get(1) : null);
            	itemC.bind(users.size()>2 ? users.get(2) : null);
            }
        }

		@Override
		public void onClick(View view) {
			// The tag is the RankUser set in RankTopItem.bind. Clicking a slot opens that user's
			// work, and clicking its avatar opens the profile.
			RankUser user = (RankUser) view.getTag();
			if (view==itemA.view || view==itemB.view || view==itemC.view) {
				getActivity().startActivity(FeedDetailActivity.createIntent(getActivity(), user.getMedia_id(), null, user.getUid(), feedType));
			} else if (view==itemA.avatar || view==itemB.avatar || view==itemC.avatar) {
				getActivity().startActivity(UserProfileActivity.createIntent(getActivity(), user.getUid(), user.getNickname(), user.getAvatar()));
			}
		}
	}

	/**
	 * Holds the views of one top-three slot. The constructor wires clicks, and bind fills them by
	 * sortType.
	 */
	class RankTopItem {
		View view;                
		RoundedAsyncImageView avatar;
		TextView levelText;       
		TextView authorText;      
		TextView plevelText;      
		TextView scoreText;       
		ImageView rankImage;
		View playIcon;

		public RankTopItem(View view, View.OnClickListener listener) {
			this.view = view;
			avatar = (RoundedAsyncImageView) view.findViewById(R.id.header);
			levelText = (TextView) view.findViewById(R.id.txt_level);
			authorText = (TextView) view.findViewById(R.id.author);
			plevelText = (TextView) view.findViewById(R.id.plevel);
			scoreText = (TextView) view.findViewById(R.id.score);
			rankImage = (ImageView) view.findViewById(R.id.header_rank);
			playIcon = view.findViewById(R.id.play);
			
			this.view.setOnClickListener(listener);
			avatar.setOnClickListener(listener);
			
			// The rank frame is scaled from the avatar's layout size: a 100 by 100 avatar gives a
			// 108 by 114 frame, with ceil rounding up fractions.
			ViewGroup.LayoutParams lp = rankImage.getLayoutParams();
			lp.width = (int) Math.ceil(avatar.getLayoutParams().width*108f/100);
			lp.height = (int) Math.ceil(avatar.getLayoutParams().height*114f/100);
			rankImage.setLayoutParams(lp);
		}
		
		public void bind(RankUser item) {
			if (item != null) {
				// Each sortType chooses the score suffix and whether the plevel line is cleared or
				// filled. Other values leave both texts as they were.
				if ("vote".equals(sortType)) {
					scoreText.setText(item.getScore()+"票");
				} else if ("new".equals(sortType)) {
					plevelText.setText(null);
					scoreText.setText(item.getName());
				} else if ("likes".equals(sortType)) {
					plevelText.setText(null);
					scoreText.setText(item.getScore()+"赞");
				} else if ("score".equals(sortType)) {
					scoreText.setText(item.getScore()+"分");
					plevelText.setText(item.getPlevel());
				}

				avatar.load(item.getAvatar(), R.drawable.default_head_icon_70x70);
				levelText.setText("");
				levelText.setBackgroundResource(Levels.getLevelIcon(item.getLevel()));
				authorText.setText(item.getNickname());
	            // The play icon appears only when the user has a media id, which is what the slot
	            // click opens.
	            playIcon.setVisibility(TextUtils.isEmpty(item.getMedia_id()) ? View.GONE : View.VISIBLE);

				// Tags carry the user to RankTopHolder.onClick.
				view.setTag(item);
				avatar.setTag(item);
				
				view.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the slot's space, so the other slots stay where
				// they are.
				view.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * One ranked user row. Container, avatar and vote button all send clicks to onClick, which
	 * reads the RankUser stored in the view's tag.
	 */
	class RankUserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View container;
		TextView numText;       //排名
		TextView nameText;      //用户名
		TextView title1Text;    //plevel
		TextView title2Text;
		TextView voteButton;    //投票
		RoundedAsyncImageView avatar;   //头像
		TextView levelText;     //等级
		ImageView optionsIcon;  //有作品

        public RankUserHolder(View itemView) {
            super(itemView);

			numText = (TextView) itemView.findViewById(R.id.NO);
			nameText = (TextView) itemView.findViewById(R.id.name);
			voteButton = (TextView) itemView.findViewById(R.id.vote_btn);
			title1Text = (TextView) itemView.findViewById(R.id.title1);
			title2Text = (TextView) itemView.findViewById(R.id.title2);
			avatar = (RoundedAsyncImageView) itemView.findViewById(R.id.header);
			levelText = (TextView) itemView.findViewById(R.id.txt_level);
			optionsIcon = (ImageView) itemView.findViewById(R.id.options);
			container = itemView.findViewById(R.id.container);
			
			optionsIcon.setSelected(false);
			
			container.setOnClickListener(this);
			avatar.setOnClickListener(this);
			voteButton.setOnClickListener(this);
        }

        void bind(RankUser item) {
        	if (item != null) {
				// The button shows only for the "vote" sort and when setCanVote(true) was called.
				voteButton.setVisibility("vote".equals(sortType)&&canVote?View.VISIBLE:View.GONE);
				// This cast assumes a "vote" list is only hosted by EvtaTiaCompetitionsActivity;
				// other sorts never touch the activity.
				int vote = "vote".equals(sortType)?((EvtaTiaCompetitionsActivity)getActivity()).getHasVote():0;
				// The button is enabled only while the host reports votes left, and for other
				// sorts vote is 0, so it stays disabled.
				if(vote > 0){
                    voteButton.setEnabled(true);
                }else{
                    voteButton.setEnabled(false);
                }

				numText.setText(String.valueOf(item.getRank()));
				nameText.setText(item.getNickname());
				
				if ("vote".equals(sortType)) {
					title2Text.setText(item.getScore()+"票");
				} else if ("new".equals(sortType)) {
					title1Text.setText(null);
					title2Text.setText((item.getName()));
				} else if ("likes".equals(sortType)) {
					title1Text.setText(null);
					title2Text.setText(item.getScore()+"赞");
				} else if ("score".equals(sortType)) {
					title2Text.setText(item.getScore()+"分");
					title1Text.setText(item.getPlevel());
				}
				
	            // The options icon marks users with a media id, the same check the container click
	            // uses before opening the work.
	            optionsIcon.setVisibility(TextUtils.isEmpty(item.getMedia_id()) ? View.GONE : View.VISIBLE);
	            avatar.load(item.getAvatar(), R.drawable.default_head_icon_70x70);
	            // Any exception while setting the level icon hides the level badge instead of
	            // failing the bind.
	            try {
	                levelText.setText("");
	                levelText.setBackgroundResource(Levels.getLevelIcon(item.getLevel()));
	            }catch (Exception e){
	                levelText.setVisibility(View.GONE);
	            }

	            // All three clickable views carry the same user so onClick can serve them alike.
	            container.setTag(item);
	            avatar.setTag(item);
	            voteButton.setTag(item);
			}
        }

		@Override
		public void onClick(View view) {
			// A view bound with a null user has no tag, and the click is ignored.
			RankUser item = (RankUser) view.getTag();
			if (item!=null) {
				switch (view.getId()) {
				case R.id.container:
		            // Users without a media id have no work to open, so a container click does
		            // nothing.
		            if (!TextUtils.isEmpty(item.getMedia_id())) {
						getActivity().startActivity(FeedDetailActivity.createIntent(getActivity(), item.getMedia_id(), null, item.getUid(), feedType));
		            }
					break;
				case R.id.vote_btn:
					openVoteDialog(item);
					break;
				case R.id.header:
					getActivity().startActivity(UserProfileActivity.createIntent(getActivity(), item.getUid(), item.getNickname(), item.getAvatar()));
					break;
				}
			}
		}
    }
	
	/**
	 * Shows up to four judges in one row. The four slots are found by numbered resource names.
	 */
	class JudgeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		LinearLayout[] judgeLayouts = new LinearLayout[4];
		TextView[] levelTexts = new TextView[4];
		TextView[] nameTexts = new TextView[4];
		RoundedAsyncImageView[] avatars = new RoundedAsyncImageView[4];

        public JudgeHolder(View itemView) {
            super(itemView);
            for (int i = 0; i < judgeLayouts.length; i++) {
            	// The ids judge0 to judge3, txt_level0 to txt_level3, judge_name0 to judge_name3
            	// and header0 to header3 must exist in the row layout. If one is missing, lookup
            	// returns null, and setOval below throws.
            	judgeLayouts[i] = (LinearLayout) itemView.findViewById(getResources().getIdentifier("judge"+i, "id", getActivity().getPackageName()));
            	levelTexts[i] = (TextView) itemView.findViewById(getResources().getIdentifier("txt_level"+i, "id", getActivity().getPackageName()));
            	nameTexts[i] = (TextView) itemView.findViewById(getResources().getIdentifier("judge_name"+i, "id", getActivity().getPackageName()));
            	avatars[i] = (RoundedAsyncImageView) itemView.findViewById(getResources().getIdentifier("header"+i, "id", getActivity().getPackageName()));
            	avatars[i].setOval(true);
            }
        }

        void bind(List<RankJudge> items) {
			if(items!=null) {
				for (int i = 0; i < judgeLayouts.length; i++) {
					// Every slot gets the listener. Slots past the end of the sublist are GONE, so
					// a last row with one judge shows only slot 0.
					judgeLayouts[i].setOnClickListener(this);
					if (i<items.size()) {
						judgeLayouts[i].setVisibility(View.VISIBLE);
						judgeLayouts[i].setTag(items.get(i));
						nameTexts[i].setText(items.get(i).getNickname());
						levelTexts[i].setText("");
						levelTexts[i].setBackgroundResource(Levels.getLevelIcon(items.get(i).getLevel()));
						avatars[i].load(items.get(i).getAvatar(), R.drawable.default_head_icon_70x70);
					} else {
						judgeLayouts[i].setVisibility(View.GONE);
					}
				}
			}
		}

		@Override
		public void onClick(View view) {
			// The tag holds the RankJudge set in bind. A hidden slot that was never bound has no
			// tag and is ignored.
			RankJudge item = (RankJudge) view.getTag();
			if (item != null) {
				startActivity(UserProfileActivity.createIntent(getContext(), item.getUid(), item.getNickname(), item.getAvatar()));
			}
		}
    }
	
	class TipTitleHolder extends RecyclerView.ViewHolder {
		TextView bindText;

		public TipTitleHolder(View itemView) {
			super(itemView);
			bindText = (TextView) itemView.findViewById(R.id.tip_title_text);
		}
		
		/**
		 * A null text leaves the previously bound text in place. The same holds for the other two
		 * simple holders.
		 */
		void bindText(String text) {
			if(text!=null) bindText.setText(text);
		}
	}
	
	class SimpleTextHolder extends RecyclerView.ViewHolder {
		TextView text;

		public SimpleTextHolder(View itemView) {
			super(itemView);
			text = (TextView) itemView.findViewById(R.id.simple_text);
		}
		
		void bindText(String str) {
			if(str!=null) text.setText(str);
		}
	}
	
	/**
	 * Used for the centered empty-list tip (view type 6).
	 */
	class SimpleTipHolder extends RecyclerView.ViewHolder {
		TextView text;

		public SimpleTipHolder(View itemView) {
			super(itemView);
			text = (TextView) itemView.findViewById(R.id.simple_tip_text);
		}
		
		void bindText(String str) {
			if(str!=null) text.setText(str);
		}
	}

	//刷新adapter
	public void notifyAdapter(){
		// Before onViewCreated there is no adapter, and this does nothing.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	// Opens the vote dialog if the user still has votes left today
	public void openVoteDialog(RankUser user) {
		// Remaining votes come from the host activity, so this needs EvtaTiaCompetitionsActivity
		// as host; the dialog offers that count.
		int vote = ((EvtaTiaCompetitionsActivity)getActivity()).getHasVote();
		// Both the check and the dialog's offered count come from the host's getHasVote, so a host
		// of any other type throws ClassCastException here.
		if(vote > 0){
			// The tag tells onClick which user the vote is for. It is replaced each time the
			// dialog opens.
			voteDialog.getSureButton().setTag(user);
			voteDialog.getSureButton().setEnabled(true);
			voteDialog.showWithCount(((EvtaTiaCompetitionsActivity) getActivity()).getHasVote());
		}else{
			ToastUtil.showToast(getContext(), "今天票数已用完，请明天再参与，谢谢！");
		}
	}

	/**
	 * Returns this so it can be chained after newInstance. The handler stops this layout's refresh
	 * indicator when a refresh response arrives.
	 */
	public RankFragment setRefreshLayout(NestedSwipeRefreshLayout refreshLayout) {
		this.refreshLayout = refreshLayout;
		return this;
	}
}

/*
 * Shows business-partner cards in a RecyclerView, highlights the current search text and routes
 * taps and long presses into the sales screens. A tap opens a BPDetails_Dialog for the card, first
 * handing it to a hosting Sales activity through OnBPItemsAdapter. In Sales or
 * Sales_Store_Transfer, a long press starts a drag that carries a PassObjectBP. On small-device
 * layouts it also slides the receipt panel into view. Binding first fills in plain text through
 * setBPDetails, then replaces the name, code and city with highlighted copies wherever they
 * contain searched_char.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;

import il.co.dalvinor.R;
import il.co.dalvinor.objects.PassObjectBP;
import il.co.dalvinor.ux.sales.BPDetails_Dialog;
import il.co.dalvinor.ux.sales.Sales;
import il.co.dalvinor.ux.sales.Sales_Store_Transfer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BPItemsAdapter extends RecyclerView.Adapter<BPItemsAdapter.ItemsViewHolder>{
	private ArrayList<BPCard> bpCardList;
	private Activity context;
	/**
	 * This is set only when the host Activity is a Sales, and it stays null otherwise. Each use is
	 * guarded by the same instanceof test.
	 */
	private OnBPItemsAdapter callback;
	private RecyclerView recyclerView;
	private ItemsViewHolder holder;
	/**
	 * This is the text to highlight; null turns highlighting off. Matching ignores case.
	 */
	private String searched_char;
	private LinearLayout reciteLayout;
	private FrameLayout frameLayout;

	public interface OnBPItemsAdapter {
		void onBPSelected(BPDetails_Dialog bpDetails_dialog);
	}

	public BPItemsAdapter(Activity context, ArrayList<BPCard> bpCardList, RecyclerView recyclerView,String searched_char) {
		this.bpCardList = bpCardList;
		this.context = context;
		if (context instanceof Sales){
			callback = (OnBPItemsAdapter) context;
		}
		this.recyclerView = recyclerView;
		this.searched_char = searched_char;
	}

	@Override
	public BPItemsAdapter.ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bp_basic_card, parent, false);
		// These two views are looked up in the host activity on each onCreateViewHolder.
		// findViewById gives null if the activity's layout lacks them. They are used only inside
		// the small-device branch of the long press.
		reciteLayout = (LinearLayout) context.findViewById(R.id.recite_layout);
		frameLayout = (FrameLayout) context.findViewById(R.id.frame_layout_sales);
		holder = new BPItemsAdapter.ItemsViewHolder(context, view, new ItemsViewHolder.MyViewHolderClicks() {
			@Override
			public void onShortClick(View caller) {
				int pos = recyclerView.getChildLayoutPosition(caller);
				BPCard bpCard = bpCardList.get(pos);
				BPDetails_Dialog bpDetails_dialog = new BPDetails_Dialog(context,bpCard);
				// A Sales host receives the dialog before show() is called. With other hosts the
				// dialog is only shown.
				if (context instanceof Sales){
					callback.onBPSelected(bpDetails_dialog);
				}
				bpDetails_dialog.show();

			}

			@Override
			public void onLongClick(View caller) {
				if (context instanceof Sales||context instanceof Sales_Store_Transfer) {
					int pos = recyclerView.getChildLayoutPosition(caller);
					// The clip data is empty. The card, its position and the list travel as the
					// drag's local state in PassObjectBP, which only drop targets in the same
					// activity can read.
					ClipData data = ClipData.newPlainText("", "");
					View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(caller);
					// This cast only succeeds if the RecyclerView's adapter is a BPItemsAdapter.
					List<BPCard> kom = ((BPItemsAdapter) recyclerView.getAdapter()).getList();
					BPCard bpCard = bpCardList.get(pos);
					// Flags of 0 start a plain drag with no extra options.
					caller.startDrag(data, dragShadowBuilder, new PassObjectBP(caller, bpCard, pos, kom), 0);

					// on small devices slide the receipt panel in as the drop target
					if (context.findViewById(R.id.main_small_device) != null){
						// The same Animation instance is started on both the receipt panel and the
						// sales frame layout, so they slide together.
						Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_right);
						reciteLayout.startAnimation(animation);
						reciteLayout.setVisibility(View.VISIBLE);
						frameLayout.startAnimation(animation);
					}
				}
			}
		});

		return holder;
	}

	@Override
	public void onBindViewHolder(BPItemsAdapter.ItemsViewHolder holder, int position) {

		// Plain values are bound first, so a recycled holder never keeps a highlight from its
		// previous row. The blocks below replace the text only when there is a match.
		holder.setBPDetails(bpCardList.get(position));

		if (searched_char != null) {
			String bpCardName = bpCardList.get(position).getCardName();
			if (bpCardName != null) {
				if (bpCardName.toLowerCase().contains(searched_char.toLowerCase())) {
					// The spannable is built from the lower-cased name, so a matching name is
					// shown in lower case. For example, a card named "Cohen Ltd" searched with
					// "co" shows "cohen ltd" with characters 0 to 2 on yellow.
					Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(bpCardName.toLowerCase());
					// Pattern.quote makes the search text literal, so characters such as "." or
					// "+" match only themselves. find() returns matches that do not overlap, so
					// "aaa" searched with "aa" gets one span, from 0 to 2.
					Matcher matcher = Pattern.compile(Pattern.quote(searched_char.toLowerCase())).matcher(bpCardName.toLowerCase());
					while (matcher.find()) {
						wordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.bpName.setText(wordtoSpan);
				}
			}
		}
		if (searched_char != null) {
			// The card code gets the same lower-cased highlighting, shown in the bpSP line.
			String bpSPName = bpCardList.get(position).getCardCode();
			if (bpSPName != null) {
				if (bpSPName.toLowerCase().contains(searched_char.toLowerCase())) {
					Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(bpSPName.toLowerCase());
					Matcher matcher = Pattern.compile(Pattern.quote(searched_char.toLowerCase())).matcher(bpSPName.toLowerCase());
					while (matcher.find()) {
						wordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.bpSP.setText(wordtoSpan);
				}
			}
		}
		if (searched_char != null) {
			// The city is highlighted the same way and shown in the address line.
			String bpCity = bpCardList.get(position).getCity();
			if (bpCity != null) {
				if (bpCity.toLowerCase().contains(searched_char.toLowerCase())) {
					Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(bpCity.toLowerCase());
					Matcher matcher = Pattern.compile(Pattern.quote(searched_char.toLowerCase())).matcher(bpCity.toLowerCase());
					while (matcher.find()) {
						wordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.bpAddress.setText(wordtoSpan);
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return bpCardList.size();
	}

	/**
	 * This is a linear scan that returns the first index whose card code equals cardCode, or -1
	 * when none does. For example, codes [C1, C2] and "C2" give 1. cardCode must be non-null
	 * because equals is called on it.
	 */
	public int getCardPosition(String cardCode){
		for (int i = 0; i <bpCardList.size() ; i++) {
			if (cardCode.equals(bpCardList.get(i).getCardCode())){
				return i;
			}
		}
		return -1;
	}

	public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		CardView cv;
		TextView bpName;
		TextView bpSP;
		TextView bpAddress;
		TextView clientName;
		ImageView bpPhoto;
		Context context;
		public MyViewHolderClicks myViewHolderClicks;

		public interface MyViewHolderClicks {
			void onShortClick(View caller);
			void onLongClick(View caller);
		}

		ItemsViewHolder(Context context, View itemView, MyViewHolderClicks clicks) {
			super(itemView);

			cv = (CardView) itemView.findViewById(R.id.bp_card);
			bpName = (TextView) itemView.findViewById(R.id.bpName);
			bpSP = (TextView) itemView.findViewById(R.id.bp_SP);
			bpAddress = (TextView) itemView.findViewById(R.id.bp_address);
			clientName = (TextView) itemView.findViewById(R.id.name_of_client);
			bpPhoto = (ImageView) itemView.findViewById(R.id.bpPhoto);
			this.context = context;
			myViewHolderClicks = clicks;
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);

		}

		/**
		 * Fills the row with the card's unhighlighted values. The name is trimmed, and the client
		 * line is shown only when a first name exists.
		 */
		public void setBPDetails(BPCard card) {
			// A card with a null name shows an empty name line.
			bpName.setText(card.getCardName() != null ? card.getCardName().trim() : null);
			bpSP.setText(card.getCardCode());
			bpAddress.setText(card.getCity());
			// A null or empty first name hides the client line with GONE, so it takes up no space
			// in the card.
			if (card.getFirstName() != null && !card.getFirstName().equals("")) {
				clientName.setVisibility(View.VISIBLE);
				clientName.setText(card.getFirstName());
			}else {
				clientName.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View view) {
			myViewHolderClicks.onShortClick(view);
		}

		@Override
		public boolean onLongClick(View view) {
			myViewHolderClicks.onLongClick(view);
			// Returning true consumes the long press, so starting a drag does not also trigger the
			// tap dialog.
			return true;
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * This returns the live list, which is the same list the long press puts into PassObjectBP.
	 */
	public List<BPCard> getList(){
		return bpCardList;
	}

}

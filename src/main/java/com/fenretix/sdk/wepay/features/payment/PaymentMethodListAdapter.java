/*
 * Shows a RecyclerView of payment cards with a check mark on the one selected card. The selection
 * is kept in a Delegates holder: setData picks the first usable card when nothing is selected yet,
 * and setLastPosition replaces it and redraws the old and new rows. Each row shows the bank logo
 * through the shared image loader, dims cards that are not usable, and forwards clicks on usable
 * cards to the registered listener.
 */
package com.fenretix.sdk.wepay.features.payment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.sdk.wepay.widget.BaseRecyclerViewAdapter;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Delegates;

import java.util.List;
import java.util.Objects;

public class PaymentMethodListAdapter extends BaseRecyclerViewAdapter<CardBean, PaymentMethodListAdapter.MyHolder> {

    /**
     * 上次选择的支付卡
     */
    private final Delegates<CardBean> mLastPositionDelegate = new Delegates<>(null,
            (before, newVal) -> !Objects.equals(before, newVal));

    private final WbxImageLoader mWbxImageLoader;

    public PaymentMethodListAdapter(WbxImageLoader wbxImageLoader) {
        this.mWbxImageLoader = wbxImageLoader;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(parent);
    }

    @Override
    public void setData(List<CardBean> cardBeans) {
        super.setData(cardBeans);
        // A default is chosen only when there is no selection, so reloading the list keeps an
        // earlier choice even if that card is not in the new list. For cards [A unusable, B
        // usable, C usable], B is selected; a null or empty list, or one with no usable card,
        // leaves the selection null.
        if (mLastPositionDelegate.getValue() == null
                && cardBeans != null && !cardBeans.isEmpty()) {
            for (CardBean cardBean : cardBeans) {
                if (cardBean.isUsable()) {
                    mLastPositionDelegate.setValue(cardBean);
                    return;
                }
            }
        }
    }

    public void setLastPosition(CardBean cardBean) {
        final List<CardBean> cards = getData();
        // With no list loaded the call returns without storing the new card.
        if (cards == null || cards.isEmpty()) {
            return;
        }

        // The old index is looked up before the value is replaced; it is -1 when the old card is
        // null or not in the list, and then no old row is redrawn.
        final int previousIndex = cards.indexOf(mLastPositionDelegate.getValue());
        mLastPositionDelegate.setValue(cardBean);
        // The rows of the previous and the new card are refreshed here.
        if (previousIndex >= 0) {
            notifyItemChanged(previousIndex);
        }
        notifyItemChanged(cards.indexOf(cardBean));
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        void onItemClick(CardBean cardBean);
    }

    public class MyHolder extends BaseViewHolder<CardBean> {

        public MyHolder(View view) {
            // The parameter is the RecyclerView parent, not a row; the row layout is inflated
            // against it without attaching, because RecyclerView attaches rows itself.
            super(LayoutInflater.from(view.getContext()).inflate(R.layout.wbx_sdk_item_choose_card_rl, (ViewGroup) view, false));
        }

        @Override
        public void bind(CardBean cardBean, Consumer<CardBean> sub, int position) {
            ViewGroup chooseCardTopRl = itemView.findViewById(R.id.choose_card_top_rl);
            ImageView head = itemView.findViewById(R.id.head);
            TextView name = itemView.findViewById(R.id.name);
            ImageView rightImg = itemView.findViewById(R.id.rightImg);

            mWbxImageLoader.load(head, cardBean.getBankLogoUrl(), R.drawable.wbx_sdk_icon_card);
            // The row's clickable flag is true when the card is usable, is not a credit card, or
            // supports credit; the click handler below separately forwards only usable cards.
            chooseCardTopRl.setClickable(cardBean.isUsable()
                    || CardType.CREDIT_CARD != cardBean.getBankCardType() || cardBean.isSupportCredit());
            name.setTextColor(Color.parseColor(cardBean.isUsable() ? "#333333" : "#c3c3c3"));
            // The selected icon is shown only when this card equals the stored selection by
            // equals.
            rightImg.setImageResource(cardBean.equals(mLastPositionDelegate.getValue()) ?
                    R.drawable.wbx_sdk_icon_checkbox_selected : R.drawable.wbx_sdk_icon_checkbox_unselected);
            name.setText(cardBean.getLabelName(getContext()));
            ViewX.setOnClickRestrictedListener(v -> {
                if (mOnItemClickListener == null) return;
                // The position is read at click time rather than using the bound one, so it
                // matches the row's current place in the list; a negative value means the row has
                // no adapter position and the click is ignored.
                final int index = getAdapterPosition();
                if (index < 0) return;
                CardBean currentCardBean = getData().get(index);
                if (currentCardBean != null && currentCardBean.isUsable()) {
                    mOnItemClickListener.onItemClick(currentCardBean);
                }
            }, chooseCardTopRl);
        }
    }
}

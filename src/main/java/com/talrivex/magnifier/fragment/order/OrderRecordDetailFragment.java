package com.talrivex.magnifier.fragment.order;

import android.os.Bundle;

import com.talrivex.magnifier.model.newmodel.order.SettlementOrder;

/**
 * A settled order's details inside the order records (操作记录), over the records list. The order
 * carries its own fund type, which matches the list's.
 */
public class OrderRecordDetailFragment extends OrderRecordDetailInnerFragment {

    public static OrderRecordDetailFragment newInstance(SettlementOrder order, int fundType) {
        OrderRecordDetailFragment fragment = new OrderRecordDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ORDER, order);
        fragment.setArguments(arguments);
        return fragment;
    }
}

package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.ui.dialog.CommonDialog;

final class PurchaseCallback implements CommonDialog.DialogCallback {
    private final UnlockClickListener2 owner;

    PurchaseCallback(UnlockClickListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void onPositiveCallback() {
        // The first call uses the holder's current adapter position, the second the position
        // captured at bind time. They differ if the list shifted since binding.
        HomePaintingsAdapter.notifyWarpPicPurchase(owner.adapter,owner.pic, owner.holder.getBindingAdapterPosition());
        HomePaintingsAdapter.notifyPurchasePaintingApi(owner.adapter,owner.pic, owner.position);
    }

    @Override
    public void onNegativeCallback() {
    }
}

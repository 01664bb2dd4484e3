package com.norreza.kubeijie.android.model;

/**
 * A shop's credit badges. It is the PageInfo that shop cards carry as their profile: diamonds
 * (zuanshi) in pageIndex, crowns (huangguan) in totalPages, gold crowns (wanguan) in pageSize.
 */
public class CreditLevel extends PageInfo {

    public void setDiamond(int diamond) {
        setPageIndex(diamond);
    }

    public void setCrown(int crown) {
        setTotalPages(crown);
    }

    public void setGoldCrown(int goldCrown) {
        setPageSize(goldCrown);
    }
}

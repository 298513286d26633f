/*
 * Keeps the load-more state for a RecyclerView adapter and drives its footer view. Subclasses set
 * footerHolder when they create the footer row, and each showFooter method does nothing until
 * then. A finished flag records whether loading has ended.
 */
package me.evtatia.app.ui.adapter.base;

import android.support.v7.widget.RecyclerView;

import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public abstract class BaseRefreshAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected OnRefreshListener refreshListener;
    protected FooterViewHolder footerHolder;
    protected RecyclerView recyclerView;
    protected boolean finished;

    public BaseRefreshAdapter() {
    }

    public BaseRefreshAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setRefreshListener(OnRefreshListener listener){
        this.refreshListener = listener;
    }

    /**
     * true calls finish() on the footer and false calls finishAll(); the flag is stored even when
     * no footer exists yet.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
        if(finished) {
            showFooterFinished();
        }else {
            showFooterAllLoaded();
        }
    }

    /**
     * Each footer method needs both the holder and its footer view, so calls made before the
     * footer row is created have no effect.
     */
    public void resetFooter(){
        if(footerHolder!=null&&footerHolder.footer!=null){
            footerHolder.footer.reset();
        }
    }

    public void showFooterFailed(){
        if(footerHolder!=null&&footerHolder.footer!=null){
            footerHolder.footer.onFaile();
        }
    }

    public void showFooterAllLoaded(){
        if(footerHolder!=null&&footerHolder.footer!=null){
            footerHolder.footer.finishAll();
        }
    }

    public void showFooterFinished(){
        if(footerHolder!=null&&footerHolder.footer!=null){
            footerHolder.footer.finish();
        }
    }
}

/*
 * Same footer state helpers as BaseRefreshAdapter, but built on the swipe library's
 * RecyclerSwipeAdapter, so subclasses also supply swipe layout ids. Subclasses assign footerHolder
 * when they create the footer row, and every footer call does nothing until then. updateFooter can
 * apply the stored finished state again later, for example once the footer exists.
 */
package me.evtatia.app.ui.adapter.base;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public abstract class SwipeLoadAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerSwipeAdapter<VH> {
    protected OnRefreshListener refreshListener;
    protected FooterViewHolder footerHolder;
    protected RecyclerView recyclerView;
    protected boolean finished;


    public SwipeLoadAdapter() {
    }

    /**
     * Stores the list in this class's recyclerView field; a subclass field with the same name is
     * not set by this.
     */
    public SwipeLoadAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setRefreshListener(OnRefreshListener listener){
        this.refreshListener = listener;
    }

    /**
     * Stores the flag and then updates the footer; subclasses that count a footer row from
     * finished also need to notify the view for the row count to change.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
        updateFooter();
    }

    /**
     * true calls finish() on the footer and false calls finishAll().
     */
    public void updateFooter() {
        if(finished) {
            showFooterFinished();
        }else {
            showFooterAllLoaded();
        }
    }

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

/*
 * Serializable holder passed around for an asynchronous step. It carries where to redirect,
 * whether progress should show, the progress, content and message views to update, a Context and
 * string extras for an intent. It has only getters, setters and toString, and no behavior of its
 * own.
 */
package app.util;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Map;

public class AsyncFlowHandler implements Serializable {


    /**
     * Activity class to redirect to, if any.
     */
    private Class<?> redirection;
    private boolean isRedirectionRequired;
    private boolean isProgressRequired;
    private LinearLayout progressBar;
    private LinearLayout contentView;
    private TextView messageView;
    private Context context;
    /**
     * String key/value pairs meant as intent extras.
     */
    private Map<String, String> intentExtraValues;

    public LinearLayout getContentView() {
        return contentView;
    }

    public Context getContext() {
        return context;
    }

    public Map<String, String> getIntentExtraValues() {
        return intentExtraValues;
    }

    public LinearLayout getProgressBar() {
        return progressBar;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public Class<?> getRedirection() {
        return redirection;
    }

    public boolean isProgressRequired() {
        return isProgressRequired;
    }
    public void setContentView(LinearLayout contentView) {
        this.contentView = contentView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setIntentExtraValues(Map<String, String> intentExtraValues) {
        this.intentExtraValues = intentExtraValues;
    }

    public void setProgressBar(LinearLayout progressBar) {
        this.progressBar = progressBar;
    }

    public void setProgressRequired(boolean progressRequired) {
        isProgressRequired = progressRequired;
    }

    public void setMessageView(TextView messageView) {
        this.messageView = messageView;
    }

    public void setRedirection(Class<?> redirection) {
        this.redirection = redirection;
    }

    /**
     * Includes the views and the context through their own toString.
     */
    @Override
    public String toString() {
        return "AsyncFlowHandler{" +
                "redirection=" + redirection +
                ", isRedirectionRequired=" + isRedirectionRequired +
                ", isProgressRequired=" + isProgressRequired +
                ", progressBar=" + progressBar +
                ", contentView=" + contentView +
                ", context=" + context +
                ", intentExtraValues=" + intentExtraValues +
                '}';
    }

}

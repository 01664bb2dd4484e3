/*
 * Renders an HTML string into a TextView and makes its web links clickable through a custom span
 * that can open task pages inside the app. setHtmlText drives the flow. fixLinks normalizes the
 * markup, and extractLinks renders it once with web autolinking to record where the links fall.
 * The text is then rendered again with an image getter, and applyLinkSpans puts TaskLinkSpan over
 * both the markup's own links and the recorded ranges. One shared instance holds the Context,
 * listener and handling flag, so the latest setHtmlText and setListener calls apply to clicks in
 * every TextView set up through it.
 */
package com.norreza.kubeijie.android.util;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TextLinkHandler {
    private Context context;

    private static TextLinkHandler instance;

    /**
     * When false, clicks skip all internal handling and only reach the listener's onLinkClick.
     */
    private boolean handleInternally = true;

    /**
     * Replaced with a new RequestManager on each task-link click.
     */
    private RequestManager taskRequest;

    private OnLinkActionListener listener;

    private class TaskLinkSpan extends URLSpan implements RequestManager.RequestCallback {
        private String taskId;

        public TaskLinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            // With internal handling off and no listener, a click does nothing.
            if (!handleInternally) {
                if (listener != null) {
                    listener.onLinkClick(this.getURL());
                }
            } else {
                String url = this.getURL();

                // Task links load the task by id and open it in the app once the response reaches
                // onResponse; any other link keeps URLSpan's default click.
                if (isTaskUrl(url)) {
                    taskId = extractTaskId(url);

                    taskRequest = new RequestManager(context);
                    taskRequest.setGlobalCallback(this);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("task_id", taskId);
                    params.put("access_token",
                            UserPrefs.getInstance(context).getUserAccessToken());
                    // The request carries the stored user access token along with the task id, and
                    // the result comes back through this span's onResponse.
                    taskRequest.post("m.php?do=toptasktile", params);
                } else {
                    super.onClick(widget);
                }
            }
        }

        private void parseTaskDetail(String jsonString) {
            boolean b = false;
            try {
                JSONObject json = new JSONObject(jsonString);
                // Any missing key, or a status other than 1, leaves b false, so the network error
                // toast is shown.
                int status = json.getInt("status");
                if (status == 1) {
                    JSONObject data = json.getJSONObject("data");
                    String cash_status = data.getString("cash_status");
                    String time_title = data.getString("time_title");
                    String task_status_names = data.getString("task_status_names");
                    String share = data.getString("share");
                    String username = data.getString("username");
                    String mobile = data.getString("mobile");
                    int work_num = data.getInt("work_num");
                    String task_cash = data.getString("task_cash");
                    int model_id = data.getInt("model_id");
                    String task_title = data.getString("task_title");
                    String money_cover = data.getString("money_cover");
                    String task_name = data.getString("task_name");

                    // Resume serves as a carrier: each task field goes into a setter with a
                    // different name, so this pairing defines which task field sits in which
                    // Resume property.
                    Resume require = new Resume();
                    require.setName(taskId);
                    require.setJobTitle(cash_status);
                    require.setPolitics(time_title);
                    require.setIntro(task_status_names);
                    require.setAvatar(share);
                    require.setSchool(username);
                    require.setBirthday(mobile);
                    require.setBirthday(mobile);
                    require.setExpectedSalary(work_num);
                    require.setAddress(task_cash);
                    require.setAge(model_id);
                    require.setEmail(task_title);
                    require.setMarital(money_cover);
                    require.setNation(task_name);

                    Intent intent = new Intent(context, TaskDetailActivity.class);
                    intent.putExtra("FindRequireData", require);
                    intent.putExtra("position", 0);
                    context.startActivity(intent);

                    b = true;
                }
            } catch (Exception e) {
            }

            if (!b) {
                ToastUtil.show(context, context.getString(R.string.net_ungelivable));
            }
        }

        @Override
        public void onResponse(RequestTask task) {
            // The listener is told the request is done before the status check, so it hears about
            // success and failure alike.
            if (listener != null) {
                listener.onRequestDone();
            }

            if (task.getStatus() == 1) {
                String response = task.getDecodedData();
                parseTaskDetail(response);
            } else {
                ToastUtil.show(context, context.getString(R.string.net_ungelivable));
            }
        }

        @Override
        public void k() {
        }
    }

    private boolean isTaskUrl(String url) {
        boolean result = false;
        // A task link is any URL that contains the task-id query marker, wherever the marker
        // appears.
        if (url.contains("index.php?do=task&task_id=")) {
            result = true;
        }
        return result;
    }

    private String extractTaskId(String url) {
        String taskId = "";

        // The marker is replaced by #, so the id runs from after the last # to the first &: a URL
        // ending in the marker followed by 42&x=1 gives 42. If there is no &, or the first & comes
        // before the id, the rest of the URL is taken.
        url = url.replace("index.php?do=task&task_id=", "#");
        int startIndex = url.lastIndexOf("#");
        int lastIndex = url.indexOf("&");

        if (lastIndex == -1 || lastIndex <= startIndex + 1) {
            taskId = url.subSequence(startIndex + 1, url.length()).toString();
        } else {
            taskId = url.subSequence(startIndex + 1, lastIndex).toString();
        }

        return taskId;
    }

    /**
     * Holds the start and end offsets of one link in the rendered text, plus its URL; extractLinks
     * records it and applyLinkSpans uses it.
     */
    public class LinkInfo {
        private int start;

        private int end;

        private String url;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public String getUrl() {
            return url;
        }

    }

    public static TextLinkHandler getInstance() {
        if (instance == null) {
            instance = new TextLinkHandler();
        }

        return instance;
    }

    private SpannableStringBuilder applyLinkSpans(TextView textView,
            ArrayList<LinkInfo> linkInfos) {
        CharSequence oldText = textView.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(oldText);
        // Links written in the markup itself come out of Html.fromHtml as URLSpans. Those with an
        // http scheme are swapped for TaskLinkSpan over the same range.
        if (oldText instanceof Spannable) {
            int end = oldText.length();
            Spannable sp = (Spannable) oldText;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            for (URLSpan urlSpan : urls) {
                String url = urlSpan.getURL();

                if (url.startsWith("http://")) {
                    builder.removeSpan(urlSpan);
                    builder.setSpan(new TaskLinkSpan(urlSpan.getURL()), sp.getSpanStart(urlSpan),
                            sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }

        // The ranges recorded during the first rendering are applied here, which assumes both
        // renderings give the same character offsets.
        if (linkInfos != null) {
            for (int index = 0; index < linkInfos.size(); index++) {
                LinkInfo linkInfo = linkInfos.get(index);
                int start = linkInfo.getStart();
                int end = linkInfo.getEnd();
                String url = linkInfo.getUrl();

                builder.setSpan(new TaskLinkSpan(url), start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return builder;
    }

    private String fixLinks(String htmlString) {
        String formattedHtml = htmlString;

        formattedHtml = formattedHtml.replaceAll("\n", "<br>");
        formattedHtml = formattedHtml.replaceAll("(?<!://)www\\.", "http://www.");
        formattedHtml = formattedHtml.replace("http://http://", "http://www.");
        formattedHtml = formattedHtml.replaceAll("http://www\\.www\\.", "http://www.");

        return formattedHtml;
    }

    private ArrayList<LinkInfo> extractLinks(TextView tv, String formattedHtml) {
        // The mask must be set before setText so that Linkify adds URLSpans for plain web
        // addresses in this first rendering.
        tv.setAutoLinkMask(Linkify.WEB_URLS);
        ArrayList<LinkInfo> linkInfos = new ArrayList<LinkInfo>();
        tv.setText(Html.fromHtml(formattedHtml));

        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            int end = formattedHtml.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            for (URLSpan urlSpan : urls) {
                String url = urlSpan.getURL();
                if (url.startsWith("http://")) {
                    LinkInfo linkInfo = new LinkInfo();
                    linkInfo.setStart(sp.getSpanStart(urlSpan));
                    linkInfo.setEnd(sp.getSpanEnd(urlSpan));
                    linkInfo.setUrl(url);

                    linkInfos.add(linkInfo);

                }
            }
        }

        // Turning autolinking back off keeps the later setText calls from running Linkify again
        // over the final text.
        tv.setAutoLinkMask(0);
        if (!(tv instanceof EditText)) {
            // LinkMovementMethod is what lets a TextView deliver clicks to its spans; EditText is
            // skipped.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return linkInfos;
    }

    public void setHtmlText(final Context context, String htmlString, TextView textView) {
        this.context = context;

        textView.setAutoLinkMask(0);
        String formattedHtml = fixLinks(htmlString);
        final ArrayList<LinkInfo> linkInfos = extractLinks(textView, formattedHtml);

        try {
            // The tag holds the rewritten markup, not the original string.
            textView.setTag(formattedHtml);
            textView.setText(Html.fromHtml(formattedHtml, new HtmlImageGetter(context, textView),
                    null));
        } catch (final Exception e) {
            e.printStackTrace();
            // If rendering with the image getter fails, the markup is rendered again without
            // images.
            textView.setText(Html.fromHtml(formattedHtml));
        }

        textView.setText(applyLinkSpans(textView, linkInfos));
    }

    /**
     * handle chooses between internal handling (true) and passing every click to listener (false).
     */
    public void setListener(OnLinkActionListener listener, boolean handle) {
        this.listener = listener;
        this.handleInternally = handle;
    }

    public interface OnLinkActionListener {
        public void onRequestDone();

        public void onLinkClick(String linkUrl);
    }
}

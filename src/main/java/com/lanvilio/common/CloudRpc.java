/*
 * Every engine call goes through call(), which always hands back an instance of the requested
 * result model, even when nothing was parsed. Callers test ok() or use check() to turn a non-zero
 * code into a Failure. NodesResult and Node turn wire directory data into linked OrgNode trees.
 * Task moves a blocking call onto the AsyncTask pool and returns either the work value or a
 * Failure to a CallBack on the main thread.
 */
package com.lanvilio.common;

import android.os.AsyncTask;

import com.lanvilio.common.data.ConferenceHistory;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.common.data.OrgNodeData;
import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.util.LogicTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The managers' way to the cloud side of the engine: a request {"method", "params"} goes through
 * LogicTask.query to LogicInterface.rpcCall, and the JSON answer comes back as one of the result
 * models below (code 0 = ok). A lost or unreadable answer gives code -1.
 */
final class CloudRpc {
    /**
     * Used three ways: as the default Result code, for an answer that never arrived, and for a
     * RuntimeException thrown inside Task.work.
     */
    static final int ERROR_NO_ANSWER = -1;

    private CloudRpc() {
    }

    static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments are read as key, value pairs, and an unpaired last argument is dropped;
        // params("a", 1, "b") gives {a=1}. A key that is not a String throws ClassCastException at
        // the cast. The LinkedHashMap keeps keys in the order given.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Blocks until the engine answers; call it off the main thread when the answer is large.
     */
    static <T extends Result> T call(String method, Map<String, Object> params, Class<T> type) {
        Request request = new Request();
        request.method = method;
        // A null params still sends an empty map, so the request always carries a params object.
        request.params = params != null ? params : new LinkedHashMap<String, Object>();
        T result = LogicTask.query(request, type);
        if (result == null) {
            try {
                result = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            result.code = ERROR_NO_ANSWER;
            result.msg = "no answer";
        }
        return result;
    }

    static Result call(String method, Map<String, Object> params) {
        return call(method, params, Result.class);
    }

    // ------------------------------------------------------------------------------------ models

    static class Request extends Model {
        String method;
        Map<String, Object> params;
    }

    static class Result extends Model {
        /**
         * Because of this default, a result whose code is never set counts as not ok.
         */
        int code = ERROR_NO_ANSWER;
        String msg;

        boolean ok() {
            return code == 0;
        }

        /**
         * Throws a Failure with this result's code and msg unless the call was ok.
         */
        void check() throws Failure {
            // This lets Task.work bail out with a single call, and the result's code and message
            // reach Task.error through the Failure.
            if (!ok()) {
                throw new Failure(code, msg);
            }
        }
    }

    static class ProfileResult extends Result {
        boolean enabled;
        int state;
        int errorCode;
        String errorMsg;
        String type;
        String user;
        String userNumber;
        String userName;
        String server;
        int natInfo;
        int dirType;
        boolean supportMeeting;
    }

    static class FlagResult extends Result {
        boolean support;
        boolean available;
        boolean bound;
        String id;
        String number;
    }

    static class HistoryItem {
        String user;
        String number;
        String password;
        String server;
        String outbound;
    }

    static class HistoryResult extends Result {
        List<HistoryItem> items;
    }

    static class StringsResult extends Result {
        List<String> items;
    }

    static class ConfHistoryResult extends Result {
        List<ConferenceHistory> items;
    }

    static class MeetingsResult extends Result {
        List<Meeting> meetings;
    }

    static class MeetingResult extends Result {
        Meeting meeting;
    }

    static class NodeResult extends Result {
        Node node;
    }

    static class NodesResult extends Result {
        List<Node> nodes;

        /**
         * Never null: an absent nodes list gives an empty list.
         */
        List<OrgNode> toOrgNodes() {
            List<OrgNode> list = new ArrayList<>();
            if (nodes != null) {
                for (Node n : nodes) {
                    list.add(n.toOrgNode());
                }
            }
            return list;
        }
    }

    /**
     * A directory node on the wire; loaded=false for id-only children.
     */
    static class Node {
        String id;
        int type;
        boolean favorite;
        boolean loaded;
        String name;
        String i18nKey;
        String pinyin;
        String number;
        String displayNumber;
        String oldId;
        long contactId;
        List<String> parentIds;
        int count;
        List<Node> children;

        OrgNode toOrgNode() {
            OrgNode node = new OrgNode();
            node.setNodeId(id);
            node.setType(type);
            node.setFavorite(favorite);
            // An id-only child keeps just its node id, type and favorite flag; name, numbers, data
            // and data load status stay at OrgNode's defaults.
            if (loaded) {
                node.setId(contactId);
                node.setName(name);
                node.setI18nKey(i18nKey);
                node.setPinyin(pinyin);
                node.setChinese(hasChinese(name));
                List<Contact.NumberItem> numbers = new ArrayList<>();
                // The numbers list is empty for a null or empty number; otherwise it holds one
                // item built with 0 as its second argument.
                if (number != null && !number.isEmpty()) {
                    numbers.add(new Contact.NumberItem(number, 0));
                }
                node.setNumbers(numbers);
                OrgNodeData data = new OrgNodeData();
                data.setName(name);
                data.setNumber(number);
                data.setDisplayNumber(displayNumber);
                data.setCount(count);
                node.setData(data);
                node.setOldId(oldId);
                // The list is copied, so later edits to the OrgNode's parent list never touch this
                // wire object.
                node.setParentIdList(parentIds != null ? new ArrayList<>(parentIds) : null);
                node.setDataLoadStatus(2);
            }
            if (children != null) {
                List<OrgNode> list = new ArrayList<>();
                for (Node c : children) {
                    OrgNode child = c.toOrgNode();
                    // Recursion follows the wire nesting, and each child points back to its
                    // converted parent, so the tree can be walked upward.
                    child.setParent(node);
                    list.add(child);
                }
                node.setChildren(list);
                // This is set whenever a children list is present, even an empty one; a null list
                // leaves the child load status untouched.
                node.setChildLoadStatus(2);
            }
            return node;
        }
    }

    static boolean hasChinese(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Each char is checked on its own, and only the basic CJK block and Extension A count.
            // "李" gives true and "Li" gives false. A character outside the basic plane is seen as
            // two surrogate chars and never matches.
            Character.UnicodeBlock block = Character.UnicodeBlock.of(s.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------------------ async

    /**
     * Thrown by Task.work to end in onFailure with the given code.
     */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * Runs work() on the pool and hands the outcome to the callback on the main thread, unless
     * the task was cancelled or the callback released meanwhile.
     */
    abstract static class Task<R, E> extends AsyncTask<Void, Void, Object> {
        private final CallBack<R, E> mCallBack;

        Task(CallBack<R, E> callBack) {
            mCallBack = callBack;
        }

        abstract R work() throws Failure;

        /**
         * The value handed to onFailure.
         */
        E error(Failure failure) {
            // Unless a subclass overrides this, onFailure receives null.
            return null;
        }

        AsyncTask start() {
            // With the pool executor, tasks run side by side instead of queuing one after another
            // as with plain execute().
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // The value is wrapped so that onPostExecute can tell a result, including a null
                // one, apart from a Failure by instanceof alone.
                return new Outcome(work());
            } catch (Failure f) {
                return f;
            } catch (RuntimeException e) {
                // A RuntimeException in work ends in onFailure with code -1 and the exception's
                // text, instead of escaping on the pool thread.
                return new Failure(ERROR_NO_ANSWER, String.valueOf(e));
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object outcome) {
            // In these cases the outcome is dropped and neither onSuccess nor onFailure runs.
            if (mCallBack == null || isCancelled()
                    || (mCallBack.getReleasable() != null && mCallBack.getReleasable().isRelease())) {
                return;
            }
            if (outcome instanceof Failure) {
                mCallBack.onFailure(error((Failure) outcome));
            } else {
                // This cast is unchecked and holds only because the Outcome was built from work(),
                // whose type is R.
                mCallBack.onSuccess((R) ((Outcome) outcome).value);
            }
        }
    }

    private static final class Outcome {
        final Object value;

        Outcome(Object value) {
            this.value = value;
        }
    }
}

/*
 * Fetches the list of match servers with a JSON POST and picks the least loaded one. serverList
 * clears the stored list and then sends the request. The request's success override fills the list
 * from the reply's "list" array before passing the result on to the delegate. findAvailableServer
 * scans only the stored list, so it sees servers only after that success has run.
 */
package com.syverix.withus.match;

import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.request.WUHttpArgumentList;
import com.syverix.withus.internal.request.WUJSONRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WUMatchServerStateRequest {
    private ArrayList<WUMatchServer> mServerList = new ArrayList<WUMatchServer>();

    public class WUMatchServer {
        public final int  mId;
        public final int mConnections;
        public final InetSocketAddress mAddress;
        /**
         * Builds the socket address immediately, which attempts to resolve the host name.
         */
        WUMatchServer(int id, String addr, int port, int connections) {
            mId = id;
            mConnections = connections;
            mAddress = new InetSocketAddress(addr, port);
        }
    }

    public void serverList(WUJSONRequestDelegate delegate) {
        WUHttpArgumentList argList = new WUHttpArgumentList();
        // The list is cleared before the request goes out, so it stays empty until a reply
        // arrives.
        mServerList.clear();
        WUJSONRequest request = new WUJSONRequest("POST", "/match/wu_server_list.php", argList, delegate) {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONArray jsonArray = json.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        int id = object.getInt("id");
                        String addr = object.getString("addr");
                        int port = object.getInt("port");
                        int connection = object.getInt("connection");
                        mServerList.add(new WUMatchServer(id, addr, port, connection));
                    }
                }catch (JSONException e) {
                    onFailure(json);
                    return;
                }
                // The delegate's onSuccess is called only after the whole array has been stored.
                super.onSuccess(json);
            }
        };
        WUInternal.instance().makeRequest(request);
    }


    public WUMatchServer findAvailableServer() {
        WUMatchServer server = null;
        for (int i = 0; i < mServerList.size(); ++i) {
            WUMatchServer s = mServerList.get(i);
            if (server == null) {
                server = s;
            } else {
                // Strict greater-than keeps the earlier server on a tie: for loads 5, 3, 3 the
                // first 3 is picked. An empty list returns null.
                if (server.mConnections > s.mConnections) {
                    server = s;
                }
            }
        }
        return server;
    }

}

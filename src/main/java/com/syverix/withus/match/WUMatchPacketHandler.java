/*
 * Decodes packets from a match session and turns each one into a call on the match service.
 * dispatch wraps the buffer in a WUInputStream, which has already taken the two-byte packet id,
 * and switches on that id to a single handler. Each handler reads its fields in wire order, so its
 * reads must follow the exact layout the server sends; a skipped or reordered read shifts every
 * later field. Some handlers also reply on the session: a ping is echoed, and a player-key packet
 * triggers a login carrying the local user's id.
 */
package com.syverix.withus.match;

import android.content.Context;

import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUInternal;

public class WUMatchPacketHandler {
    private final WUMatchService mService;
    private final WUMatchSession mSession;
    private final Context mContext;



    /**
     * The context comes from the service; the session is where outgoing replies are written.
     */
    public WUMatchPacketHandler(WUMatchService transaction, WUMatchSession session) {
        mContext = transaction.getContext();
        mService = transaction;
        mSession = session;
    }

    protected void onRecv_AUTH_PLAYERKEY(WUInputStream in_stream) {
        // Six four-byte fields are read in sequence; the reply built below carries only the local
        // user's id.
        int player_id = in_stream.read_int();
        int match_level = in_stream.read_int();
        int match_exp = in_stream.read_int();
        int match_win = in_stream.read_int();
        int match_lose = in_stream.read_int();
        int player_year = in_stream.read_int();
        WUUser user = WUInternal.instance().getLocalUser();
        WUOutputStream stream = new WUOutputStream(WUProtocol.AUTH_LOGIN);
        stream.write_int(user.id());
        mSession.write(stream);
    }
    protected void onRecv_AUTH_LOGIN_RESULT(WUInputStream in_stream) {
        int result = in_stream.read_int();
        // Stats follow the result only on success; on a failed result nothing further is read.
        if (WUProtocol.IFC_SUCCEEDED(result)) {
            WUUser user = WUInternal.instance().getLocalUser();
            int matchLevel = in_stream.read_int();
            int matchPoint = in_stream.read_int();
            int matchWin = in_stream.read_int();
            int matchLose = in_stream.read_int();
            user.matchInfo(matchLevel, matchPoint, matchWin, matchLose);
            mService.onLoginSucceeded(user);
            // This runs only after onLoginSucceeded has returned.
            WUInternal.instance().loggedInToTransaction(true);
        } else {
            mService.onLoginFailed();
        }
    }


    protected void onRecv_AUTH_PING(WUInputStream in_stream) {
        // Echoes the ping with an empty body; the incoming stream is not read further.
        WUOutputStream out_stream = new WUOutputStream(WUProtocol.AUTH_PING);
        mSession.write(out_stream);
    }

    protected void onRecv_MATCH_REGISTER(WUInputStream in_stream) {
        int masterId = 0;
        int result = in_stream.read_int();
        if (WUProtocol.IFC_SUCCEEDED(result)) {
            masterId = in_stream.read_int();
            // The id is passed to master() before onRegistered is called.
            mService.master(masterId);
            mService.onRegistered(masterId);
        } else {
            mService.onFailedRegister(result);
        }
    }

    protected void onRecv_MATCH_ENTER_PLAYER(WUInputStream in_stream) {
        int player_id = in_stream.read_int();
        String playerName = in_stream.read_string();
        int matchLevel = in_stream.read_int();
        int matchPoint = in_stream.read_int();
        int matchWin = in_stream.read_int();
        int matchLose = in_stream.read_int();
        String iso = in_stream.read_string();
        mService.onEnterPlayer(player_id, playerName, iso, matchLevel, matchPoint, matchWin, matchLose);
    }

    protected void onRecv_MATCH_LEAVE_PLAYER(WUInputStream in_stream) {
        // The leading master id is read only to reach the leaving player's id.
        int masterId = in_stream.read_int();
        int leavePlayerId = in_stream.read_int();
        mService.onLeavePlayer(leavePlayerId);
    }

    protected void onRecv_MATCH_MASTER(WUInputStream in_stream) {
        // Only the second field, the master id, is forwarded.
        int fromId = in_stream.read_int();
        int masterId = in_stream.read_int();
        mService.master(masterId);
    }

    protected void onRecv_MATCH_COMPLETED(WUInputStream in_stream) {
        mService.onMatchCompleted();
    }

    protected void onRecv_MATCH_START(WUInputStream in_stream) {
        mService.onMatchStart();
    }

    protected void onRecv_MATCH_PLAY_INIT(WUInputStream in_stream) {
        mService.onMatchPlayInit();
    }
    protected void onRecv_MATCH_PLAY_START(WUInputStream in_stream) {
        // One byte for the play number, then a four-byte random value.
        byte playNumber = in_stream.read_byte();
        int random = in_stream.read_int();
        mService.onPlayStart(playNumber, random);
    }

    protected void onRecv_MATCH_STATE(WUInputStream in_stream) {
        int playerId = in_stream.read_int();
        mService.onPlayState(playerId);
    }

    protected void onRecv_MATCH_TRANSACTION(WUInputStream in_stream) {
        // A two-byte length followed by that many bytes; a length of zero or below passes null to
        // the service.
        short size = in_stream.read_short();
        byte[] buffer = in_stream.read_data(size);
        mService.onTransaction(buffer);
    }

    protected void onRecv_MATCH_PLAY_END(WUInputStream in_stream) {
        int dieCharacterId = in_stream.read_int();
        mService.onPlayEnd(dieCharacterId);
    }
    protected void onRecv_MATCH_PLAY_RESULT(WUInputStream in_stream) {
        // The rank byte widens to int with its sign, so 0xFF arrives as -1.
        int rank = in_stream.read_byte();
        mService.onPlayResult(rank);
    }


    protected void onRecv_MATCH_REWARD(WUInputStream in_stream) {
        int rank = in_stream.read_byte();
        int matchLevel = in_stream.read_int();
        int matchPoint = in_stream.read_int();
        mService.onReward(rank, matchLevel, matchPoint);
    }

    protected void onRecv_MATCH_END(WUInputStream in_stream) {
        mService.onMatchEnd();
    }


    protected void onRecv_MATCH_UNREGISTER(WUInputStream in_stream) {
        // The master id is skipped; only the cause byte is forwarded.
        int masterId = in_stream.read_int();
        byte cause = in_stream.read_byte();
        mService.onMatchUnregister(cause);
    }

    protected void onRecv_MATCH_CHALLENGE(WUInputStream in_stream) {
        int result = in_stream.read_int();
        // A failed challenge result is dropped without calling the service.
        if (WUProtocol.IFC_SUCCEEDED(result)) {
            int otherId = in_stream.read_int();
            String otherName = in_stream.read_string();
            int roomId = in_stream.read_int();
            mService.onChallengeFrom(otherId, otherName, roomId);
        }
    }


    /**
     * The buffer must begin with the two-byte packet id, because the stream constructor consumes
     * it.
     */
    public void dispatch(byte[] buffer, int size) {
        WUInputStream in_stream = new WUInputStream(buffer);
        final short id = in_stream.getId();
        switch (id) {
            case WUProtocol.AUTH_LOGIN_RESULT:
                onRecv_AUTH_LOGIN_RESULT(in_stream);
                break;
            case WUProtocol.AUTH_PING:
                onRecv_AUTH_PING(in_stream);
                break;
            case WUProtocol.AUTH_PLAYERKEY:
                onRecv_AUTH_PLAYERKEY(in_stream);
                break;
            case WUProtocol.MATCH_REGISTER:
                onRecv_MATCH_REGISTER(in_stream);
                break;
            case WUProtocol.MATCH_ENTER_PLAYER:
                onRecv_MATCH_ENTER_PLAYER(in_stream);
                break;
            case WUProtocol.MATCH_LEAVE_PLAYER:
                onRecv_MATCH_LEAVE_PLAYER(in_stream);
                break;
            case WUProtocol.MATCH_MASTER:
                onRecv_MATCH_MASTER(in_stream);
                break;
            case WUProtocol.MATCH_COMPLETED:
                onRecv_MATCH_COMPLETED(in_stream);
                break;
            // MATCH_PREPARE packets go to the play-init handler.
            case WUProtocol.MATCH_PREPARE:
                onRecv_MATCH_PLAY_INIT(in_stream);
                break;
            case WUProtocol.MATCH_START:
                onRecv_MATCH_START(in_stream);
                break;
            case WUProtocol.MATCH_PLAY_START:
                onRecv_MATCH_PLAY_START(in_stream);
                break;
            case WUProtocol.MATCH_STATE:
                onRecv_MATCH_STATE(in_stream);
                break;
            case WUProtocol.MATCH_PLAY_END:
                onRecv_MATCH_PLAY_END(in_stream);
                break;
            case WUProtocol.MATCH_PLAY_RESULT:
                onRecv_MATCH_PLAY_RESULT(in_stream);
                break;
            case WUProtocol.MATCH_TRANSACTION:
                onRecv_MATCH_TRANSACTION(in_stream);
                break;
            case WUProtocol.MATCH_REWARD:
                onRecv_MATCH_REWARD(in_stream);
                break;
            case WUProtocol.MATCH_END:
                onRecv_MATCH_END(in_stream);
                break;
            case WUProtocol.MATCH_UNREGISTER:
                onRecv_MATCH_UNREGISTER(in_stream);
                break;
            case WUProtocol.MATCH_CHALLENGE:
                onRecv_MATCH_CHALLENGE(in_stream);
                break;
            // Unknown ids are dropped without any callback.
            default:
                break;
        }
    }
}

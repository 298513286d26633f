/*
 * Extends a replay entry with a list of per-step score states, and converts between plain entries,
 * this type and JSON through Gson. initFromReplayEntity and ReplayEntity.initFromReplayScoreEntity
 * copy the shared fields in opposite directions. ScoreStatus copies its four values from a
 * ScoreResult.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.ReplayData.ReplayEntity;

public class ReplayScoreEntity extends ReplayEntity implements Serializable {

    public List<ScoreStatus> scoreList = new ArrayList<ScoreStatus>();

    /**
     * A null argument returns an entity with default values and an empty scoreList. can_play and
     * bgt_v are not copied, so the result keeps can_play true and bgt_v null whatever the source
     * holds. chord_stype and partlist are shared with the source, not copied.
     */
    public static ReplayScoreEntity initFromReplayEntity(ReplayEntity entity) {
        ReplayScoreEntity scoreEntity = new ReplayScoreEntity();
        if (entity != null) {
            scoreEntity.level = entity.level;
            scoreEntity.mtype = entity.mtype;
            scoreEntity.melody = entity.melody;
            scoreEntity.type = entity.type;
            scoreEntity.bgt_url = entity.bgt_url;
            scoreEntity.score = entity.score;
            scoreEntity.beats = entity.beats;
            scoreEntity.diff = entity.diff;
            scoreEntity.chord_stype = entity.chord_stype;
            scoreEntity.partlist = entity.partlist;
            scoreEntity.pattern = entity.pattern;
            scoreEntity.start = entity.start;
            scoreEntity.stop = entity.stop;
            scoreEntity.tempo = entity.tempo;
            scoreEntity.track = entity.track;
            scoreEntity.tracks = entity.tracks;
            scoreEntity.url = entity.url;
        }
        return scoreEntity;
    }

    /**
     * Null or empty input returns null. Gson fills scoreList from the JSON and keeps the field's
     * initial empty list when that key is missing.
     */
    public static ReplayScoreEntity parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Type type = new TypeToken<ReplayScoreEntity>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * The subclass type token makes Gson write scoreList along with the inherited fields.
     */
    @Override
    public String toJson() {

        Type type = new TypeToken<ReplayScoreEntity>() {
        }.getType();
        return new Gson().toJson(this, type);
    }

    public static class ScoreStatus implements Serializable {
        public float curScore;
        public float curStatus;
        public float curTotalScore;
        public int statusIndex;

        /**
         * A null result yields a status whose four values are all zero.
         */
        public static ScoreStatus initFromScoreResult(ScoreResult result) {
            ScoreStatus status = new ScoreStatus();
            if (result != null) {
                status.curScore = result.curScore;
                status.curStatus = result.curStatus;
                status.curTotalScore = result.curTotalScore;
                status.statusIndex = result.statusIndex;
            }
            return status;
        }
    }
}

/*
 * Collects replay entries in a list and writes the whole list as one JSON array with Gson.
 * ReplayEntity holds the data for one entry, and initFromReplayScoreEntity turns a
 * ReplayScoreEntity back into a plain entry. Both classes are Serializable, so Java serialization
 * succeeds only if every field type reached from them is serializable too.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.ListUtils;

public class ReplayData implements Serializable {
    List<ReplayEntity> replay_data = new ArrayList<ReplayEntity>();

    public void addReplayEntity(ReplayEntity re) {
        // Null entries are dropped, so this method never adds null to the list.
        if (re != null) {
            replay_data.add(re);
        }
    }

    public void clearReplayEntity() {
        if (!ListUtils.isEmpty(replay_data)) {
            replay_data.clear();
        }
    }

    /**
     * The raw ArrayList type token gives Gson no element type, so it writes each element according
     * to that element's own runtime class.
     */
    public String toJson() {
        return new Gson().toJson(replay_data, new TypeToken<ArrayList>() {
        }.getType());
    }

    public static class ReplayEntity implements Serializable {
        public String bgt_url;
        public int score;
        public int beats;
        public int diff;
        public int[] chord_stype;
        public List<Part> partlist;
        public int pattern;
        public int start;
        public int stop;
        public int tempo;
        public int track;
        public int tracks;
        public String url;
        /**
         * Defaults to true, so an entry built from a null ReplayScoreEntity reports can_play as
         * true.
         */
        public boolean can_play = true;
        public String bgt_v;
        public String mtype;
        public int melody;
        public int type;
        public int level;

        /**
         * A null argument returns an entry with default values. chord_stype and partlist are
         * assigned, not copied, so the new entry shares the source's array and list. scoreList is
         * not carried over.
         */
        public static ReplayEntity initFromReplayScoreEntity(ReplayScoreEntity scoreEntity) {
            ReplayEntity entity = new ReplayEntity();
            if (scoreEntity != null) {
                entity.level = scoreEntity.level;
                entity.mtype = scoreEntity.mtype;
                entity.melody = scoreEntity.melody;
                entity.type = scoreEntity.type;
                entity.bgt_url = scoreEntity.bgt_url;
                entity.score = scoreEntity.score;
                entity.beats = scoreEntity.beats;
                entity.diff = scoreEntity.diff;
                entity.chord_stype = scoreEntity.chord_stype;
                entity.partlist = scoreEntity.partlist;
                entity.pattern = scoreEntity.pattern;
                entity.start = scoreEntity.start;
                entity.stop = scoreEntity.stop;
                entity.tempo = scoreEntity.tempo;
                entity.track = scoreEntity.track;
                entity.tracks = scoreEntity.tracks;
                entity.url = scoreEntity.url;
                entity.can_play = scoreEntity.can_play;
                entity.bgt_v = scoreEntity.bgt_v;
            }
            return entity;
        }

        public String toJson() {

            Type type = new TypeToken<ReplayEntity>() {
            }.getType();
            return new Gson().toJson(this, type);
        }
    }
}

/*
 * Holds a question-answer configuration as a tree of Gson-mapped beans. A QaSetting carries a time
 * window as strings, level and count fields, tag and type lists, and two parallel price
 * structures. NewPriceEntity nests per-medium price/time tiers as objects, while PriceEntity maps
 * numeric JSON keys to plain doubles through @SerializedName. No method computes anything: each
 * accessor reads or replaces one field, so any pricing rule lives with the callers. Every class in
 * the tree implements Serializable, so a whole QaSetting can travel as one serialized object.
 */
package me.evtatia.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QaSetting implements Serializable {

    /**
     * Both bounds of the window are kept as raw strings, and nothing here parses them or checks
     * that start_time comes before end_time, so callers must parse and compare them.
     */
    private String start_time;
    private NewPriceEntity new_price;
    private String end_time;
    /**
     * Primitive int, boolean and double fields fall back to 0, false and 0.0 when the JSON omits
     * them, so an absent value cannot be told apart from an explicit zero or false.
     */
    private int accept_count;
    private int vip_level;
    private boolean is_official;
    private int teacher_level;
    /**
     * Price table keyed by numeric strings; see PriceEntity.
     */
    private PriceEntity price;
    private double ava_points;
    private String desc;
    /**
     * Either list stays null when its key is missing. The getters hand back the stored list
     * itself, so callers must null-check it, and any edit they make changes this setting too.
     */
    private List<Integer> ask_type;
    private List<String> tags_name;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public NewPriceEntity getNew_price() {
        return new_price;
    }

    public void setNew_price(NewPriceEntity new_price) {
        this.new_price = new_price;
    }

    public int getAccept_count() {
        return accept_count;
    }

    public void setAccept_count(int accept_count) {
        this.accept_count = accept_count;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getVip_level() {
        return vip_level;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public boolean isIs_official() {
        return is_official;
    }

    public void setIs_official(boolean is_official) {
        this.is_official = is_official;
    }

    public int getTeacher_level() {
        return teacher_level;
    }

    public void setTeacher_level(int teacher_level) {
        this.teacher_level = teacher_level;
    }

    public PriceEntity getPrice() {
        return price;
    }

    public void setPrice(PriceEntity price) {
        this.price = price;
    }

    public double getAva_points() {
        return ava_points;
    }

    public void setAva_points(double ava_points) {
        this.ava_points = ava_points;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<Integer> getAsk_type() {
        return ask_type;
    }

    public void setAsk_type(List<Integer> ask_type) {
        this.ask_type = ask_type;
    }

    public List<String> getTags_name() {
        return tags_name;
    }

    public void setTags_name(List<String> tags_name) {
        this.tags_name = tags_name;
    }

    /**
     * Per-medium tiers. text is a single price, while video and audio each hold up to three
     * price/time tiers.
     */
    public static class NewPriceEntity implements Serializable {

        /**
         * Unlike video and audio, text has no time value and no tier object, so a missing text key
         * simply reads as a price of 0.0.
         */
        private double text;
        private VideoEntity video;
        private AudioEntity audio;

        public double getText() {
            return text;
        }

        public void setText(double text) {
            this.text = text;
        }

        public AudioEntity getAudio() {
            return audio;
        }

        public void setAudio(AudioEntity audio) {
            this.audio = audio;
        }

        public VideoEntity getVideo() {
            return video;
        }

        public void setVideo(VideoEntity video) {
            this.video = video;
        }

        /**
         * Tiers are three separately named fields rather than a list, so a fourth tier needs a new
         * nested class, field and accessor pair here and in AudioEntity. Any tier absent from the
         * JSON stays null, so callers must null-check each getPriceN result.
         */
        public static class VideoEntity implements Serializable {
            private Price3Entity price3;
            private Price2Entity price2;
            private Price1Entity price1;

            public Price3Entity getPrice3() {
                return price3;
            }

            public void setPrice3(Price3Entity price3) {
                this.price3 = price3;
            }

            public Price2Entity getPrice2() {
                return price2;
            }

            public void setPrice2(Price2Entity price2) {
                this.price2 = price2;
            }

            public Price1Entity getPrice1() {
                return price1;
            }

            public void setPrice1(Price1Entity price1) {
                this.price1 = price1;
            }

            /**
             * Each tier pairs a double price with an int time. The three tier classes match field
             * for field but are distinct types, so a Price3Entity cannot go into the Price2Entity
             * or Price1Entity slot, and the video tier classes cannot stand in for the audio ones.
             */
            public static class Price3Entity implements Serializable {

                private double price;
                private int time;

                public double getPrice() {
                    return price;
                }

                public void setPrice(double price) {
                    this.price = price;
                }

                public int getTime() {
                    return time;
                }

                public void setTime(int time) {
                    this.time = time;
                }
            }

            public static class Price2Entity implements Serializable {

                private double price;
                private int time;

                public double getPrice() {
                    return price;
                }

                public void setPrice(double price) {
                    this.price = price;
                }

                public int getTime() {
                    return time;
                }

                public void setTime(int time) {
                    this.time = time;
                }
            }

            public static class Price1Entity implements Serializable {

                private double price;
                private int time;

                public double getPrice() {
                    return price;
                }

                public void setPrice(double price) {
                    this.price = price;
                }

                public int getTime() {
                    return time;
                }

                public void setTime(int time) {
                    this.time = time;
                }
            }
        }

        /**
         * Mirrors VideoEntity in shape, but its Price1/2/3Entity classes are separate nested
         * types, so moving a tier from video to audio means copying price and time field by field.
         */
        public static class AudioEntity implements Serializable {
            private Price3Entity price3;
            private Price2Entity price2;
            private Price1Entity price1;

            public Price3Entity getPrice3() {
                return price3;
            }

            public void setPrice3(Price3Entity price3) {
                this.price3 = price3;
            }

            public Price2Entity getPrice2() {
                return price2;
            }

            public void setPrice2(Price2Entity price2) {
                this.price2 = price2;
            }

            public Price1Entity getPrice1() {
                return price1;
            }

            public void setPrice1(Price1Entity price1) {
                this.price1 = price1;
            }

            public static class Price3Entity implements Serializable {

                private double price;
                private int time;

                public double getPrice() {
                    return price;
                }

                public void setPrice(double price) {
                    this.price = price;
                }

                public int getTime() {
                    return time;
                }

                public void setTime(int time) {
                    this.time = time;
                }
            }

            public static class Price2Entity implements Serializable {

                private double price;
                private int time;

                public double getPrice() {
                    return price;
                }

                public void setPrice(double price) {
                    this.price = price;
                }

                public int getTime() {
                    return time;
                }

                public void setTime(int time) {
                    this.time = time;
                }
            }

            public static class Price1Entity implements Serializable {

                private double price;
                private int time;

                public double getPrice() {
                    return price;
                }

                public void setPrice(double price) {
                    this.price = price;
                }

                public int getTime() {
                    return time;
                }

                public void setTime(int time) {
                    this.time = time;
                }
            }
        }
    }

    /**
     * Covers the same three media as NewPriceEntity, but each medium is a flat set of fixed
     * numeric keys mapped to prices instead of price/time tier objects, and a key the JSON lacks
     * reads as 0.0.
     */
    public static class PriceEntity implements Serializable {

        private double text;
        private AudioEntity audio;
        private VideoEntity video;

        public double getText() {
            return text;
        }

        public void setText(double text) {
            this.text = text;
        }

        public AudioEntity getAudio() {
            return audio;
        }

        public void setAudio(AudioEntity audio) {
            this.audio = audio;
        }

        public VideoEntity getVideo() {
            return video;
        }

        public void setVideo(VideoEntity video) {
            this.video = video;
        }

        /**
         * Audio accepts only the keys 5, 10 and 15. Gson skips any other numeric key in the JSON
         * because no field carries that name.
         */
        public static class AudioEntity implements Serializable {
            @SerializedName("10")
            private double value10;
            @SerializedName("5")
            private double value5;
            @SerializedName("15")
            private double value15;

            public double getValue10() {
                return value10;
            }

            public void setValue10(double value10) {
                this.value10 = value10;
            }

            public double getValue5() {
                return value5;
            }

            public void setValue5(double value5) {
                this.value5 = value5;
            }

            public double getValue15() {
                return value15;
            }

            public void setValue15(double value15) {
                this.value15 = value15;
            }
        }

        /**
         * Video uses keys 3, 5 and 10, a different set from audio's 5, 10 and 15, so the two
         * classes cannot share one shape without dropping the 3 or 15 entry. For example, a JSON
         * object {"3":1.5,"10":4} yields value3 1.5, value10 4.0 and value5 0.0.
         */
        public static class VideoEntity implements Serializable {
            @SerializedName("10")
            private double value10;
            @SerializedName("3")
            private double value3;
            @SerializedName("5")
            private double value5;

            public double getValue10() {
                return value10;
            }

            public void setValue10(double value10) {
                this.value10 = value10;
            }

            public double getValue3() {
                return value3;
            }

            public void setValue3(double value3) {
                this.value3 = value3;
            }

            public double getValue5() {
                return value5;
            }

            public void setValue5(double value5) {
                this.value5 = value5;
            }
        }
    }
}

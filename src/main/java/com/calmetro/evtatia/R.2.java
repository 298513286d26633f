package com.calmetro.evtatia;

// Resource-identifier class R, with nested constant classes that hold the
// resource IDs grouped by resource kind.
public final class R {

    public static final class string {
        public static final int unable_to_get_loaction=0x7f06027d;
        public static final int unblock=0x7f06027e;
        public static final int unfollow=0x7f06027f;
        public static final int unknown=0x7f060280;
        public static final int unreplace=0x7f060281;
        public static final int unsupported_file_type=0x7f060282;
        public static final int update_app=0x7f060283;
        public static final int update_black_list=0x7f060284;
        public static final int update_black_list_failed=0x7f060285;
        public static final int update_contact_list=0x7f060286;
        public static final int update_contact_list_failed=0x7f060287;
        public static final int update_groups=0x7f060288;
        public static final int update_groups_failed=0x7f060289;
        public static final int upload_completed=0x7f06028a;
        public static final int upload_error_log_tips=0x7f06028b;
        public static final int upload_success=0x7f06028c;
        public static final int uploading=0x7f06028d;
        public static final int uploading_success_format=0x7f06028e;
        public static final int uploading_tips_format=0x7f06028f;
        public static final int use_mobile_net_work_tips=0x7f060290;
        public static final int user=0x7f060291;
        public static final int user_already_in_contactlist=0x7f060292;
        public static final int user_cancel=0x7f060293;
        public static final int user_card=0x7f060294;
        public static final int user_info_url=0x7f0602ed;
        public static final int user_list=0x7f060295;
        public static final int user_name=0x7f060296;
        public static final int user_removed_from_group=0x7f060297;
        public static final int version_name=0x7f0602ee;
        public static final int video=0x7f060298;
        public static final int video_call=0x7f060299;
        public static final int video_file_too_big=0x7f06029a;
        public static final int video_format_no_support=0x7f06029b;
        public static final int video_play_error=0x7f06029c;
        public static final int video_str=0x7f06029d;
        public static final int video_works=0x7f06029e;
        public static final int visit_push_notify=0x7f06029f;
        public static final int voice=0x7f0602a0;
        public static final int voice_call=0x7f0602a1;
        public static final int voice_prefix=0x7f0602a2;
        public static final int wallet_withdraw_cash=0x7f0602a3;
        public static final int wallet_withdraw_cash_destination=0x7f0602a4;
        public static final int wallet_withdraw_cash_hint=0x7f0602a5;
        public static final int wan_coin=0x7f0602a6;
        public static final int weeks=0x7f0602a7;
        public static final int were_mentioned=0x7f0602a8;
        public static final int wifi_network_connected=0x7f0602a9;
        public static final int works_detele_remind_txt=0x7f0602aa;
        public static final int works_info=0x7f0602ab;
        public static final int works_name=0x7f0602ac;
        public static final int yangshengqi=0x7f0602ad;
        public static final int years=0x7f0602ae;
        public static final int yesterday=0x7f0602af;
        public static final int you_are_group=0x7f0602b0;
    }

    public static final class raw {
        public static final int aa1=0x7f050000;
        public static final int aa2=0x7f050001;
        public static final int aa3=0x7f050002;
        public static final int bb1=0x7f050003;
        public static final int bb2=0x7f050004;
        public static final int bb3=0x7f050005;
        public static final int beep=0x7f050006;
        public static final int cc1=0x7f050007;
        public static final int cc2=0x7f050008;
        public static final int cc3=0x7f050009;
        public static final int dd1=0x7f05000a;
        public static final int dd2=0x7f05000b;
        public static final int dd3=0x7f05000c;
        public static final int ee1=0x7f05000d;
        public static final int ee2=0x7f05000e;
        public static final int ee3=0x7f05000f;
        public static final int em_outgoing=0x7f050010;
        public static final int ff1=0x7f050011;
        public static final int ff2=0x7f050012;
        public static final int ff3=0x7f050013;
        public static final int game_guide_file_1080=0x7f050014;
        public static final int game_guide_file_480=0x7f050015;
        public static final int gg1=0x7f050016;
        public static final int gg2=0x7f050017;
        public static final int gg3=0x7f050018;
        public static final int hh1=0x7f050019;
        public static final int hh2=0x7f05001a;
        public static final int hh3=0x7f05001b;
        public static final int ii1=0x7f05001c;
        public static final int ii2=0x7f05001d;
        public static final int ii3=0x7f05001e;
        public static final int jj1=0x7f05001f;
        public static final int jj2=0x7f050020;
        public static final int jj3=0x7f050021;
        public static final int kk1=0x7f050022;
        public static final int kk2=0x7f050023;
        public static final int kk3=0x7f050024;
        public static final int metronome1=0x7f050025;
        public static final int metronome2=0x7f050026;
        public static final int metronome_bongo_soft=0x7f050027;
        public static final int metronome_bongo_strong=0x7f050028;
        public static final int metronome_claves_soft=0x7f050029;
        public static final int metronome_claves_strong=0x7f05002a;
        public static final int metronome_cowbell_soft=0x7f05002b;
        public static final int metronome_cowbell_strong=0x7f05002c;
        public static final int metronome_hihat_soft=0x7f05002d;
        public static final int metronome_hihat_strong=0x7f05002e;
        public static final int metronome_snare_soft=0x7f05002f;
        public static final int metronome_snare_strong=0x7f050030;
        public static final int ok=0x7f050031;
        public static final int pcm_string_a=0x7f050032;
        public static final int string_a=0x7f050033;
        public static final int string_b=0x7f050034;
        public static final int string_d=0x7f050035;
        public static final int string_e1=0x7f050036;
        public static final int string_e2=0x7f050037;
        public static final int string_g=0x7f050038;
        public static final int wav_string_a=0x7f050039;
    }

    public static final class menu {
        public static final int em_context_contact_list=0x7f0e0000;
        public static final int em_context_tab_contact=0x7f0e0001;
        public static final int em_delete_contact=0x7f0e0002;
        public static final int em_delete_message=0x7f0e0003;
        public static final int em_remove_from_blacklist=0x7f0e0004;
    }
}

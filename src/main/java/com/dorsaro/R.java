package com.dorsaro;

public final class R {

    private R() {}

    public static final class color {
        private color() {}
        public static int black = 0x7f020002;
        public static int purple_200 = 0x7f020007;
        public static int purple_500 = 0x7f020008;
        public static int purple_700 = 0x7f020009;
        public static int teal_200 = 0x7f02000a;
        public static int teal_700 = 0x7f02000b;
        public static int white = 0x7f02000e;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher = 0x7f040008;
        public static int ic_launcher_background = 0x7f040009;
        public static int ic_launcher_foreground = 0x7f04000a;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090011;
        public static int back = 0x7f090012;

        // Welcome Screen
        public static int welcome_title = 0x7f0900bb;
        public static int welcome_subtitle = 0x7f0900ba;
        public static int welcome_desc = 0x7f0900b5;
        public static int welcome_enter_button = 0x7f0900b6;
        public static int welcome_initializing = 0x7f0900b8;
        public static int welcome_init_failed = 0x7f0900b7;
        public static int welcome_permission_denied = 0x7f0900b9;

        // Main Screen
        public static int main_subtitle = 0x7f090065;
        public static int main_settings = 0x7f090064;
        public static int main_sync = 0x7f090066;
        public static int main_add_remote = 0x7f090063;
        public static int no_repo_configured = 0x7f090068;

        // Add Remote Repository
        public static int add_remote_title = 0x7f09000b;
        public static int add_remote_desc = 0x7f090009;
        public static int add_remote_url_label = 0x7f09000c;
        public static int add_remote_url_placeholder = 0x7f09000d;
        public static int add_remote_add_button = 0x7f090008;
        public static int add_remote_scan_qr = 0x7f09000a;

        // Settings Screen
        public static int settings_title = 0x7f09007a;
        public static int settings_repo_section = 0x7f090072;
        public static int settings_repo_url_label = 0x7f090073;
        public static int settings_repo_url_placeholder = 0x7f090074;
        public static int settings_git_section = 0x7f09006f;
        public static int settings_username_label = 0x7f09007e;
        public static int settings_email_label = 0x7f09006e;
        public static int settings_token_section = 0x7f09007d;
        public static int settings_token_label = 0x7f09007b;
        public static int settings_scan_qr = 0x7f090078;
        public static int settings_scan_qr_hint = 0x7f090079;
        public static int settings_save = 0x7f090075;
        public static int settings_saved = 0x7f090077;
        public static int settings_about = 0x7f09006d;
        public static int settings_token_recognized = 0x7f09007c;
        public static int settings_qr_not_recognized = 0x7f090071;
        public static int settings_image_read_failed = 0x7f090070;
        public static int settings_save_failed = 0x7f090076;

        // About
        public static int about_title = 0x7f090005;
        public static int about_desc = 0x7f090004;
        public static int about_author = 0x7f090000;
        public static int about_author_value = 0x7f090001;
        public static int about_contact = 0x7f090002;
        public static int about_contact_value = 0x7f090003;
        public static int about_version = 0x7f090006;
        public static int about_version_value = 0x7f090007;

        // Sync Page
        public static int sync_commit_message = 0x7f09008f;
        public static int sync_commit_message_hint = 0x7f090091;
        public static int sync_stage_all = 0x7f090099;
        public static int sync_unstage_all = 0x7f09009d;
        public static int sync_commit = 0x7f09008d;
        public static int sync_pull = 0x7f090097;
        public static int sync_push = 0x7f090098;
        public static int sync_no_changes = 0x7f090095;
        public static int sync_disconnected = 0x7f090093;
        public static int sync_unpushed_commits = 0x7f09009b;
        public static int sync_no_unpushed = 0x7f090096;
        public static int sync_commit_message_default_prefix = 0x7f090090;
        public static int sync_changes_count = 0x7f09008b;
        public static int sync_click_to_sync_hint = 0x7f09008c;
        public static int sync_commit_hash = 0x7f09008e;
        public static int sync_configure_hint = 0x7f090092;
        public static int sync_fill_commit_message = 0x7f090094;
        public static int sync_staged_count = 0x7f09009a;
        public static int sync_unpushed_count = 0x7f09009c;

        // Status
        public static int status_added = 0x7f090083;
        public static int status_conflict = 0x7f090085;
        public static int status_deleted = 0x7f090086;
        public static int status_modified = 0x7f090087;
        public static int status_renamed = 0x7f090088;
        public static int status_untracked = 0x7f090089;

        public static int unknown_repo = 0x7f0900b4;

        // Toasts
        public static int toast_target_dir_not_empty = 0x7f0900ae;
        public static int toast_config_repo_token_first = 0x7f0900a5;
        public static int toast_file_not_found = 0x7f0900a7;
        public static int toast_cannot_open_file = 0x7f0900a0;
        public static int toast_init_error = 0x7f0900a8;
        public static int toast_url_required = 0x7f0900b0;
        public static int toast_url_saved = 0x7f0900b1;
        public static int toast_clone_success = 0x7f0900a2;
        public static int toast_clone_failed = 0x7f0900a1;
        public static int toast_pull_failed = 0x7f0900aa;
        public static int toast_commit_success = 0x7f0900a4;
        public static int toast_commit_failed = 0x7f0900a3;
        public static int toast_push_failed = 0x7f0900ab;
        public static int toast_stage_failed = 0x7f0900ac;
        public static int toast_unstage_failed = 0x7f0900af;
        public static int toast_status_failed = 0x7f0900ad;
        public static int toast_enter_commit_message = 0x7f0900a6;
        public static int toast_no_staged_changes = 0x7f0900a9;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f0c0000;
        public static int data_extraction_rules = 0x7f0c0001;
        public static int file_paths = 0x7f0c0002;
    }

    public static final class style {
        private style() {}
        public static int Theme_dorsaRo = 0x7f0a0009;
    }
}

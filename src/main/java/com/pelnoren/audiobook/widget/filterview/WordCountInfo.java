/*
 * Mutable holder for one count option: its id, the string resource used as its label and whether
 * it is checked.
 */
package com.pelnoren.audiobook.widget.filterview;

public class WordCountInfo {
        int id;
        int stringId;
        /**
         * Shared by ClassifyFilterView's lists and WordCountAdapter, so a change made in either is
         * seen by both.
         */
        boolean isChecked;

        public WordCountInfo(int id, int stringId, boolean isChecked) {
            this.id = id;
            this.stringId = stringId;
            this.isChecked = isChecked;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStringId() {
            return stringId;
        }

        public void setStringId(int stringId) {
            this.stringId = stringId;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

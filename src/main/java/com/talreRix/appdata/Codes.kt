package com.talreRix.appdata

/**
 * Int and String codes shared by screens and adapters.
 */
object Codes {

    /**
     * Upload state of a file field (the evnet field of PersonCustomField and CheckoutField).
     * A field starts at defaultEvent, which shows neither progress nor file icon. The review code is
     * the uploaded state (icon shown) and the inspection code the uploading state (progress
     * shown); the two CHECKOUT_ codes name the same states for checkout fields.
     */
    class Event {
        companion object {
            const val uploading = 1
            const val uploaded = 2
            const val failed = 3

            const val CHECKOUT_PROGRESS_FIELD = uploading
            const val CHECKOUT_UPLOAD_FIELD = uploaded

            fun defaultEvent(): Int = 0

            fun reviewCode(): Int = uploaded

            fun inspectionCode(): Int = uploading
        }
    }

    /**
     * The Int "status" extra that a listing screen returns for the listing it showed. An intent
     * without the extra reads as 0, UNCHANGED. The getters name the same values.
     */
    object PostEditEvent {
        const val UNCHANGED = 0
        const val EDIT = 1
        const val DELETE = 2
        const val NEW = 3

        fun getEdited(): Int = EDIT

        fun getDeleted(): Int = DELETE

        fun getOtherEvent(): Int = UNCHANGED
    }

    /**
     * Lower-case file extensions without the dot, as cut from file names and URLs.
     * The numbered names are the picker's accepted types, grouped by the icon they get:
     * documentFirst pdf; documentSecond to Fourth and Eighth to Tenth the document icon;
     * documentFifth csv; documentSixth zip and documentSeventh apk the archive icon (apk is not
     * uploaded); documentEleventh ppt.
     */
    object FileExtension {
        const val JPG = "jpg"
        const val JPEG = "jpeg"
        const val PNG = "png"
        const val GIF = "gif"
        const val PDF = "pdf"
        const val DOC = "doc"
        const val DOCX = "docx"
        const val XLS = "xls"
        const val XLSX = "xlsx"
        const val PPT = "ppt"
        const val PPTX = "pptx"
        const val TXT = "txt"
        const val CSV = "csv"
        const val ZIP = "zip"
        const val MP3 = "mp3"
        const val MP4 = "mp4"
        const val MOV = "mov"
        const val AVI = "avi"

        const val audio = MP3

        const val imageFirst = JPG
        const val imageSecond = JPEG
        const val imageThird = PNG

        const val videoFirst = MP4
        const val videoSecond = "3gp"
        const val videoThird = "mkv"

        const val documentFirst = PDF
        const val documentSecond = DOC
        const val documentThird = DOCX
        const val documentFourth = TXT
        const val documentFifth = CSV
        const val documentSixth = ZIP
        const val documentSeventh = "apk"
        const val documentEighth = XLS
        const val documentNinth = XLSX
        const val documentTenth = "odt"
        const val documentEleventh = PPT
    }

    /**
     * The viewType of a file field, which picks its icon in the file adapters:
     * 0 image, 1 pdf, 2 document, 3 video, 4 audio, 5 csv, 6 archive, 7 presentation, 9 any other
     * file. documentCode hides the icon and its label; NONE marks a field with no file type.
     */
    object ViewType {
        const val NONE = -1
        const val image = 0
        const val documentFirst = 1
        const val document = 2
        const val video = 3
        const val audio = 4
        const val documentFifth = 5
        const val documentSixth = 6
        const val documentEleventh = 7
        const val other = 9
        const val fileUpload = 10

        fun documentCode(): Int = 8
    }
}

/*
 * Enumerates the icon choices a category can show; CategoryItem.icon holds one of these constants,
 * or null when none is set.
 */
package drataren.workmates.kotlin.page.model

enum class CatIconType {
    Lock,
    Message,
    DueSoon,
    Bell,
    TextFile,
    Picture,
    Idea,
    MapMarker,
    Link,
    Library,
    Fire,
    FullRecord,
    Briefcase,
    Envelope,
    Files,
    Building,
    Chart,
    Warning,
    PaperClip,
    Chat,
    Camera,
    Send,
    Activity,
    ContactCard,
    Calendar,
    BullHorn,
    Text,
    InfoCircle,
    FileText,
}

package ylLogic;

/** Lets tests play an organiser changing the meeting schedule on the cloud server replacement. */
public final class Organizer {
    private Organizer() {
    }

    /** The meeting gets a new title on the server. */
    public static boolean retitle(String meetingId, String scheduledId, String title) {
        return CloudServer.changeMeeting(meetingId, scheduledId, title);
    }

    /** The meeting is taken off the server's schedule. */
    public static boolean remove(String meetingId, String scheduledId) {
        return CloudServer.changeMeeting(meetingId, scheduledId, null);
    }
}

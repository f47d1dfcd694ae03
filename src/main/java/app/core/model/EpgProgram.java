package app.core.model;

/** A programme of a channel's archive listing: its title and its start and end as yyyy-MM-dd HH:mm:ss. */
public class EpgProgram {
    public String title;
    public String startTime;
    public String endTime;
}

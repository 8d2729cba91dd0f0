package fr.zenberel.modules.common.model.item;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.article.ArticlePicture;
import fr.zenberel.modules.common.model.item.article.AssociatedDataCategory;
import fr.zenberel.modules.common.model.item.article.Days;
import fr.zenberel.modules.common.model.item.article.DisplayMode;
import fr.zenberel.modules.common.model.item.article.MapLink;
import fr.zenberel.modules.common.model.item.article.OpenHour;
import fr.zenberel.modules.common.model.item.article.Schedule;
import fr.zenberel.modules.common.model.item.article.SlidingContent;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class Article extends BaseItem
{

  private List<DynamicData> dynamicDatas;
  private List<Video> videos;
  private String link;
  private String version;
  private Integer rankingValue;

  /**
   * Lists have no defaults and stay null when absent from the payload.
   */
  private ArrayList<String> equipments;
  private ArrayList<String> services;
  private ArrayList<String> commodities;
  private ArrayList<String> activities;
  private ArrayList<String> accessibilities;
  private ArrayList<String> payments;

  private String placeholderUrl;

  private String associatedArticleSectionTitle;
  private ArrayList<AssociatedDataCategory> associatedArticles;
  /**
   * Defaults to SLIDING; the setter ignores null so the default survives a null in the payload.
   */
  private DisplayMode associatedArticleDisplayMode = DisplayMode.SLIDING;

  /**
   * Read from the "imageMap" property in JSON.
   */
  @JsonProperty("imageMap")
  private ArrayList<MapLink> mapLinks;

  private String facebook;
  private String instagram;
  private String twitter;
  private String phoneNumber;
  private String mobilePhoneNumber;
  private String mail;
  private String website;

  private List<OpenHour> openHours;

  private List<ArticlePicture> pictures;

  private String prices;

  private SlidingContent slidingContent;

  private String category;

  /**
   * True when the server sent the whole article; an article made from a link or a list holds
   * only its ids until it is loaded.
   */
  private boolean complete;

  /**
   * Placed between the date range and the recurrence or next-occurrence text in
   * computeFormattedDate.
   */
  private static String DATE_SEPARATOR = " - ";

  public Article()
  {
    setType(DynamicType.ARTICLE);
  }

  public Integer getRankingValue()
  {
    return this.rankingValue;
  }

  public ArrayList<String> getEquipments()
  {
    return this.equipments;
  }

  public ArrayList<String> getServices()
  {
    return this.services;
  }

  public ArrayList<String> getCommodities()
  {
    return this.commodities;
  }

  public ArrayList<String> getActivities()
  {
    return this.activities;
  }

  public ArrayList<String> getAccessibilities()
  {
    return this.accessibilities;
  }

  public ArrayList<String> getPayments()
  {
    return this.payments;
  }

  public String getFacebook()
  {
    return this.facebook;
  }

  public String getInstagram()
  {
    return this.instagram;
  }

  public String getMail()
  {
    return this.mail;
  }

  public String getMobilePhoneNumber()
  {
    return this.mobilePhoneNumber;
  }

  public String getPrices()
  {
    return this.prices;
  }

  public String getTwitter()
  {
    return this.twitter;
  }

  public String getWebsite()
  {
    return this.website;
  }

  public void setWebsite(String url)
  {
    this.website = url;
  }

  public String getPhoneNumber()
  {
    return this.phoneNumber;
  }

  public List<OpenHour> getOpenHours()
  {
    return this.openHours;
  }

  /**
   * Keeps only entries with a start date, an end date or at least one schedule; a null list leaves
   * the current value unchanged.
   */
  public void setOpenHours(List<OpenHour> oh)
  {
    if ( oh != null )
    {
      this.openHours = new ArrayList<>();
      for ( OpenHour openHour : oh )
      {
        // Assumes no null entries in the list.
        if ( openHour.getStartDate() != null || openHour.getEndDate() != null || !CollectionUtils.isEmpty(openHour.getSchedules()) )
        {
          this.openHours.add(openHour);
        }
      }
    }
  }

  @Override
  public String getImageURL()
  {
    // An explicit image URL wins; otherwise the first picture with a non-empty URL is used.
    if ( super.getImageURL() != null )
    {
      return super.getImageURL();
    }
    if ( pictures != null )
    {
      for ( ArticlePicture picture : pictures )
      {
        if ( !StringUtils.isEmpty(picture.getUrl()) )
        {
          return picture.getUrl();
        }
      }
    }
    return null;
  }

  public List<ArticlePicture> getPictures()
  {
    return pictures;
  }

  public void setPictures(List<ArticlePicture> pictures)
  {
    this.pictures = pictures;
  }

  public List<Video> getVideos()
  {
    return this.videos;
  }

  public SlidingContent getSlidingContent()
  {
    return this.slidingContent;
  }

  public String getAssociatedArticleSectionTitle()
  {
    return associatedArticleSectionTitle;
  }

  public ArrayList<AssociatedDataCategory> getAssociatedArticles()
  {
    return associatedArticles;
  }

  public DisplayMode getAssociatedArticleDisplayMode()
  {
    return associatedArticleDisplayMode;
  }

  public void setAssociatedArticleDisplayMode(DisplayMode associatedArticleDisplayMode)
  {
    if ( associatedArticleDisplayMode != null )
    {
      this.associatedArticleDisplayMode = associatedArticleDisplayMode;
    }
  }

  public ArrayList<MapLink> getMapLinks()
  {
    return this.mapLinks;
  }

  public List<DynamicData> getDynamicDatas()
  {
    return this.dynamicDatas;
  }

  public void setLink(String url)
  {
    this.link = url;
  }

  public String getLink()
  {
    return this.link;
  }

  public String getVersion()
  {
    return version;
  }

  public void setVideos(List<Video> videos)
  {
    this.videos = videos;
  }

  /**
   * The name of the article's category, shown among its contact rows.
   */
  public String getCategory()
  {
    return category;
  }

  public boolean isComplete()
  {
    return complete;
  }

  public String getPlaceholderUrl()
  {
    return placeholderUrl;
  }

  public void setPlaceholderPicture(String url)
  {
    this.placeholderUrl = url;
  }

  /**
   * Return true if the article is available for this interval.
   */
  public boolean overlaps(Interval interval)
  {
    // With open hours, only they decide; the publish date is consulted only when there are none.
    if ( !CollectionUtils.isEmpty(openHours) )
    {
      for ( OpenHour openHour : openHours )
      {
        if ( openHour.overlaps(interval) )
        {
          return true;
        }
      }
    }
    else
    {
      if ( getPublishDate() != null )
      {
        // Inclusive at both ends: a publish date equal to the start or end counts as overlapping.
        return !(getPublishDate().isBefore(interval.getStart()) || getPublishDate().isAfter(interval.getEnd()));
      }
    }

    return false;
  }

  /**
   * Latest end date among open hours, moved to that day's first start time when a schedule matches
   * its weekday.
   */
  public DateTime computeLastOpenHours()
  {
    DateTime dt = null;

    if ( openHours == null )
    {
      return null;
    }

    for ( OpenHour openHour : openHours )
    {
      if ( openHour.getEndDate() != null )
      {
        // The time-of-day adjustment is applied only when a new maximum is found.
        if ( dt == null || dt.isBefore(openHour.getEndDate()) )
        {
          dt = openHour.getEndDate();
          ArrayList<Schedule> schedules = openHour.getSchedules();
          if ( schedules != null )
          {
            for ( Schedule schedule : schedules )
            {
              // A start time of 0 is treated as unset and skipped.
              if ( schedule.getStartTime1() > 0 && schedule.getDay() != null )
              {
                if ( schedule.getDay().day == dt.getDayOfWeek() )
                {
                  // Example: end date on a Friday with a Friday schedule starting at 32400000 ms
                  // gives that Friday at 09:00.
                  dt = dt.withMillisOfDay(schedule.getStartTime1());
                  break;
                }
              }
            }
          }
        }
      }
    }

    return dt;
  }

  /**
   * Used for events.
   * <p>
   * Compute the formatted date period of the event.
   */
  public String computeFormattedDate(Context context, Interval intervalObjectif)
  {
    if ( CollectionUtils.isEmpty(openHours) )
    {
      return null;
    }

    // Clamps the window start to now so past occurrences are not offered as coming; the original
    // end is kept.
    Interval now = intervalObjectif;
    if ( now.getStart().isBefore(DateTime.now()) )
    {
      now = new Interval(DateTime.now(), intervalObjectif.getEnd());
    }

    OpenHour firstOccurrency = openHours.get(0);
    // 1. Only one event
    if ( openHours.size() == 1 )
    {
      // The event lasts one day: We compute the day given the nearest event time

      Interval oneDayEventInterval = computeOneDayEventInterval(context);
      // A single same-day event that has not yet ended is shown as its exact time span.
      if ( oneDayEventInterval != null )
      {
        return DateUtils.formatInterval(context, oneDayEventInterval.getStart(), oneDayEventInterval.getEnd());
      }

      String label = DateUtils.formatInterval(context, firstOccurrency.getStartDate(), firstOccurrency.getEndDate());
      // Cas importants :
      // 1] L'article a des schedules

      // Cas 1] On a spécifié un schedule ou 7 schedules
      if ( firstOccurrency.getSchedules() != null
          && (firstOccurrency.getSchedules().size() == 1 || firstOccurrency.getSchedules().size() == 7) )
      {
        Schedule day = firstOccurrency.getSchedules().get(0);

        if ( day != null )
        {
          // The separator is added only when the date range produced some text.
          if ( label.length() > 0 )
          {
            label += DATE_SEPARATOR;
          }

          // Seven schedules, or one set to ALL, are labelled as every day.
          if ( firstOccurrency.getSchedules().size() == 7 || day.getDay() == Days.ALL )
          {
            label += context.getString(R.string.lp_common_every_day);
          }
          // one schedule
          else if ( day.getDay() != null )
          {
            // Only the weekday of this date matters, to get its localized name.
            DateTime dateTime = new DateTime();
            dateTime = dateTime.withDayOfWeek(day.getDay().day);
            label += context.getString(R.string.lp_common_every, DateUtils.formatDayOfTheWeek(dateTime));
          }
        }
      }
      // Cas 2] Nous avons plusieurs schedules (sous entendu plusieurs événements)
      else if ( firstOccurrency.getSchedules() != null && firstOccurrency.getSchedules().size() > 0 )
      {
        // On prend le prochain vénement à venir calculé avec la today
        DateTime firstEvent = computeFirstOccurrence(now);
        if ( firstEvent != null )
        {
          if ( label.length() > 0 )
          {
            label += DATE_SEPARATOR;
          }
          String text = context.getString(R.string.lp_common_coming, DateUtils.formatShortDate(firstEvent));
          label += text;
        }
      }
      return label;
    }
    // 2. More than one event
    else
    {
      // Bounds are widened only when both the current bound and the entry's value are non-null; a
      // null first bound stays null.
      DateTime startDate = firstOccurrency.getStartDate();
      DateTime endDate = firstOccurrency.getEndDate();
      // On recherche les limites qui contiennent tous les événements
      for ( OpenHour eventElement : openHours )
      {
        if ( startDate != null && eventElement.getStartDate() != null )
        {
          if ( startDate.isAfter(eventElement.getStartDate()) )
          {
            startDate = eventElement.getStartDate();
          }
        }
        if ( endDate != null && eventElement.getEndDate() != null )
        {
          if ( endDate.isBefore(eventElement.getEndDate()) )
          {
            endDate = eventElement.getEndDate();
          }
        }
      }

      String label = DateUtils.formatInterval(context, startDate, endDate);

      // Cas des events : nous ajoutons la prochaine occurrence
      // Le premier évenement
      DateTime firstEvent = computeFirstOccurrence(now);
      if ( firstEvent != null )
      {
        if ( label.length() > 0 )
        {
          label += DATE_SEPARATOR;
        }
        label += context.getString(R.string.lp_common_coming, DateUtils.formatShortDate(firstEvent));
      }

      return label;
    }
  }

  /**
   * Return the event interval.
   */
  public Interval computeOneDayEventInterval(Context context)
  {
    // On extrait la date dynamique for la description courte
    if ( CollectionUtils.hasOneItem(openHours) )
    {
      OpenHour interval = openHours.get(0);

      // On regarde si on ne peut pas récupérer la date du prochain événement
      // à partir du schedule
      if ( interval != null && interval.getStartDate() != null && interval.getEndDate() != null )
      {
        // Only applies when start and end are the same instant, meaning a single-day event.
        if ( interval.getStartDate().isEqual(interval.getEndDate()) )
        {
          DateTime startDateEvent, endDateEvent;

          // Possibilité d'avoir un interval non nul (même si l'on ne l'utilise
          // pas effectivement). Il faut regarder à l'intérieur des schedules si
          // l'on a des valeurs de start / fin qui ne seraient pas égales à 00
          if ( CollectionUtils.hasItems(interval.getSchedules()) )
          {
            Schedule schedule = interval.getSchedules().get(0);
            // Times come only from the first schedule, using its first time slot.
            startDateEvent = interval.getStartDate().withMillisOfDay(schedule.getStartTime1());
            endDateEvent = interval.getEndDate().withMillisOfDay(schedule.getEndTime1());
          }
          else
          {
            // Si aucun schedule:
            // Starteur = date heure
            startDateEvent = interval.getStartDate();
            endDateEvent = interval.getEndDate();
          }

          // On vérifie que l'on n'a pas dépassé l'heure de fin de la prochaine date
          // Si c'est le cas, puisqu'il n'y a qu'une date, on ne l'affiche tout simplement pas.
          if ( endDateEvent.isAfterNow() )
          {
            // Returns null, so nothing is displayed, once the single event has ended.
            return TimeUtils.getSafeInterval(startDateEvent, endDateEvent);
          }
        }
      }
    }

    return null;
  }

  /**
   * Return the first occurrence.
   */
  public DateTime computeFirstOccurrence(Interval interval)
  {
    if ( openHours == null )
    {
      return null;
    }

    DateTime firstDate = null;
    for ( OpenHour event : openHours )
    {
      DateTime date = event.computeFirstOccurrence(interval);
      // Entries without a coming occurrence are skipped; the earliest date wins.
      if ( date != null && (firstDate == null || firstDate.isAfter(date)) )
      {
        firstDate = date;
      }
    }

    return firstDate;
  }

  /**
   * Replaces the open hours with a single one built from the given dates.
   */
  public void fakeEvent(DateTime start, DateTime end)
  {
    // With both dates null the existing open hours are kept.
    if ( start != null || end != null )
    {
      openHours = new ArrayList<>(1);
      openHours.add(new OpenHour(start, end));
    }
  }
}

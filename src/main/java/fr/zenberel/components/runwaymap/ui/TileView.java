package fr.zenberel.components.runwaymap.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.MapLevel;
import fr.zenberel.components.runwaymap.core.model.Slope;
import fr.zenberel.components.runwaymap.core.model.SlopePath;
import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayRepresentation;
import fr.zenberel.components.runwaymap.ui.painter.LiftLabelPainter;
import fr.zenberel.components.runwaymap.ui.painter.LiftPainter;
import fr.zenberel.components.runwaymap.ui.painter.PathPainter;
import fr.zenberel.components.runwaymap.ui.painter.SlopeLabelPainter;
import fr.zenberel.components.runwaymap.ui.painter.SlopePainter;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Vue Tuilée sur laquelle afficher la carte et des contenus complémentaires
 * ( Slope, pistes, etc... )
 */
public class TileView extends TileViewPath {

	/**
	 * Types de marqueurs
	 */
	public enum MarkerType {
		/**
		 * Marqueur de piste
		 */
		SLOPE,
		/**
		 * Marqueur de remontée mécanique
		 */
		LIFT,
		/**
		 * Marqueur de classe Inconnue
		 */
		OTHER
	}


	/**
	 * Permet de stocker les données d'un marqueur
	 */
	@SuppressWarnings("InnerClassMayBeStatic")
	class ViewHolder {
		/**
		 * Vue du marqueur
		 */
		final public View view;
		/**
		 * Position x
		 */
		final public float x;
		/**
		 * Position y
		 */
		final public float y;
		/**
		 * Marge en x du marqueur ( jusqu'à 100% de la vue )
		 */
		final public float offsetX;
		/**
		 * Marge en y du marqueur ( jusqu'à 100% de la vue )
		 */
		final public float offsetY;

		/**
		 * Type du marqueur
		 */
		final public MarkerType type;

		/**
		 * Constructeur du {@link ViewHolder}
		 *
		 * @param view    Vue du marqueur
		 * @param x       x du marqueur
		 * @param y       y du marqueur
		 * @param offsetX marge en x du marqueur
		 * @param offsetY Marge en y du marqueur
		 * @param type    Type du marqueur
		 */
		private ViewHolder(View view, float x, float y, float offsetX, float offsetY, MarkerType type) {
			this.view = view;
			this.x = x;
			this.y = y;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.type = type;
		}

		/**
		 * Permet de pouvoir faire {@link java.util.List#remove(Object)} avec soit l'objet ViewHolder soit
		 * directement la vue correspondante
		 *
		 * @param o Vue ou objet ViewHolder associé
		 * @return Vrai si égal à 'o'
		 */
		@Override
		public boolean equals(Object o) {
			// Matching the bare marker view lets a ViewHolder be treated as equal to its view.
			// hashCode is not overridden, so this only holds for linear scans such as List.remove
			// or indexOf, never for hashed collections.
			return ( this == o || o == view );
		}
	}

	/**
	 * Liste des marqueurs
	 */
	final private List<ViewHolder> markers = new ArrayList<>();

	/**
	 * Liste des slopes à afficher
	 */
	final private List<SlopePainter> slopePainters = new ArrayList<>();

	/**
	 * Liste des Remontées mecaniques à afficher
	 */
	final private List<LiftPainter> liftPainters = new ArrayList<>();

	/**
	 * Liste des chemins ( hors pistes de ski )
	 */
	final private List<PathPainter> pathPainters = new ArrayList<>();

	/**
	 * Liste des labels de slopes
	 */
	final private List<SlopeLabelPainter> slopeLabelPainters = new ArrayList<>();

	/**
	 * Liste des labels de remontées mécaniques
	 */
	final private List<LiftLabelPainter> liftLabelPainters = new ArrayList<>();

	/**
	 * Vrai si on dessine le nom des slopes
	 */
	private boolean drawWayLabel = false;

	/**
	 * Taille du label des slopes ( en % de la longueur de la vue )
	 */
	private float wayNameSize;

	/**
	 * Taille des traits des slopes ( en % de la longueur de la vue )
	 */
	private float wayWidth;

	/**
	 * Listener à appeler lorsqu'on clique sur l'image de fond
	 */
	private View.OnClickListener backgroundClickListener;

	/**
	 * Niveau de la vue
	 */
	private MapLevel level;

	/**
	 * Pinceau rouge des points de debug
	 */
	final private Paint debugPointsPaint = new Paint();

	final private List<PointF> debugPoints = new ArrayList<>();

	/**
	 * Point réutilisé pour les conversions de coordonnées lors du dessin
	 */
	private PointF point = new PointF();

	private PointF topLeftPoint = new PointF();

	private PointF bottomRightPoint = new PointF();

	/**
	 * fonction appelée à la création de la vue
	 *
	 * @param context Contexte associé
	 */
	public TileView(Context context) {
		super(context);
		init();
	}

	/**
	 * fonction appelée à la création de la vue
	 *
	 * @param context Contexte associé
	 * @param attr    Attributs associés
	 */
	public TileView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	/**
	 * Initialise la vue
	 */
	private void init() {
		setMinimumScaleType(SCALE_TYPE_CENTER_CROP);

		debugPointsPaint.setColor(Color.RED);
		debugPointsPaint.setStyle(Paint.Style.STROKE);

		final GestureDetector gestureDetector = new GestureDetector(
				getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent event) {
						// on cherche parmi les marqueurs si on a cliqué sur
						// l'un d'eux
						if ( isReady() ) {
							// The scan runs from the end because later markers are drawn on top,
							// so the topmost marker under the finger gets the tap. Bounds are the
							// layout rectangle set in onDraw, so a marker that has not been drawn
							// yet still has its initial 0,0-based bounds.
							for ( int i = markers.size(); i-- > 0; ) {
								final View view = markers.get(i).view;
								if ( ( view.getVisibility() == VISIBLE ) &&
								     ( view.getLeft() <= event.getX() ) &&
								     ( event.getX() <= view.getRight() ) &&
								     ( view.getTop() <= event.getY() ) &&
								     ( event.getY() <= view.getBottom() ) ) {
									// Only the first hit is dispatched. A tap on overlapping
									// markers never reaches those below, nor the background
									// listener.
									view.callOnClick();

									// on a cliqué sur un marqueur on ne
									// traite pas le clic
									return true;
								}
							}
						}

						// Si on a reçu une fonction de rappel lorsqu'on clique
						// sur le fond on exécute cette fonction
						if ( backgroundClickListener != null ) {
							backgroundClickListener.onClick(TileView.this);
						}

						// The tap is always consumed, even with no marker hit and no background
						// listener.
						return true;
					}
				}
		);
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning the detector's result means unconsumed events are passed on to the
				// base view's own touch handling, which keeps pan and zoom working.
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Modifie la configuration de dessin associée à la vue
	 * @param wayWidth    Taille en % de la taille de la vue
	 * @param wayNameSize Taille du texte
	 */
	public void setDrawingConfig(float wayWidth, float wayNameSize) {
		this.wayWidth = wayWidth;
		this.wayNameSize = wayNameSize;

		invalidate();
	}

	/**
	 * Indique si l'on doit dessiner le nom des slopes ou non
	 *
	 * @param drawWayLabel Vrai si on doit dessiner le nom des slopes
	 */
	public void setDrawWayLabel(boolean drawWayLabel) {
		this.drawWayLabel = drawWayLabel;
	}

	/**
	 * Associe un listener d'un clic sur le fond
	 *
	 * @param backgroundClickListener Listener à appeler
	 */
	public void setBackgroundClickListener(OnClickListener backgroundClickListener) {
		this.backgroundClickListener = backgroundClickListener;
	}

	/**
	 * Supprime un marqueur
	 *
	 * @param view {@link View} associée au marqueur
	 */
	public void removeMarker(View view) {
		int i = 0;
		for ( ViewHolder viewHolder : markers ) {
			if ( viewHolder.view == view ) {
				// Removing by index and breaking right away avoids ConcurrentModificationException
				// from the for-each iterator. Only the first matching marker is removed.
				markers.remove(i);
				break;
			}
			i++;
		}
		invalidate();
	}

	/**
	 * Permet de placer le marqueur associé à la View au-dessus des autres
	 *
	 * @param view {@link View} associée au marqueur
	 */
	public void putOnTop(View view) {
		int i = 0;
		for ( ViewHolder viewHolder : markers ) {
			if ( viewHolder.view == view ) {
				// A marker that is already last stays where it is.
				if ( i < markers.size() - 1 ) {
					// on replace le marqueur en dernier = passe au dessus
					markers.remove(i);
					// The list order is the draw order in onDraw and the reverse of the hit-test
					// order, so the last element is drawn above and tapped first.
					markers.add(viewHolder);
				}
				// Neither this method nor sortMarkers triggers invalidate, so the new order shows
				// only on the next redraw.
				break;
			}
			i++;
		}
	}

	/**
	 * Reorganise la liste des marqueurs
	 */
	public void sortMarkers() {
		// Markers are ordered SLOPE, LIFT, OTHER by enum ordinal, so OTHER is drawn on top.
		// Collections.sort is stable, so markers of the same type keep their relative order,
		// including any putOnTop result.
		Collections.sort(markers,
				(lhs, rhs) -> lhs.type.ordinal() - rhs.type.ordinal());
	}

	/**
	 * Trie les slopes par niveau
	 */
	public void sortSlopes() {
		// Slopes are ordered by level ordinal so that later levels are drawn over earlier ones.
		// getLevel must be non-null, which addWay ensures.
		Collections.sort(slopePainters,
				(lhs, rhs) -> lhs.getLevel().ordinal() - rhs.getLevel().ordinal());
	}

	/**
	 * Supprime tous les marqueurs
	 */
	public void removeAllMarkers() {
		markers.clear();
		invalidate();
	}

	/**
	 * Positionne la vue au juste au milieu correspondant aux paramètres
	 *
	 * @param x ratio en x entre 0 et 1
	 * @param y ratio en y entre 0 et 1
	 */
	public void slideToAndCenter(float x, float y) {
		if ( isImageLoaded() ) {
			Logger.debug("slideToAndCenter:" + x + "/" + y);
			// The ratios are converted to source-image pixels. For example, 0.5 and 0.25 on a
			// 4000x2000 image give a center of 2000,500. Nothing happens before the image is
			// loaded, because the source size is still unknown.
			final PointF p = new PointF(x * getSWidth(), y * getSHeight());
			animateCenter(p)
					.withDuration(200)
					.withEasing(EASE_OUT_QUAD)
					.withInterruptible(false)
					.start();

		}
	}

	/**
	 * Ajoute un marqueur à la vue
	 *
	 * @param view    vue à positionner
	 * @param x       position x sur la carte en ratio [ 0, 1 ]
	 * @param y       position y sur la carte en ratio [ 0, 1 ]
	 * @param offsetX marge en x en ratio [ 0, 1 ]
	 * @param offsetY marge en y en ratio [ 0, 1 ]
	 * @param type    type de marqueur
	 */
	public void addMarker(
			View view, float x, float y, float offsetX, float offsetY, MarkerType type) {
		// ajout dans la liste des marqueurs
		markers.add(new ViewHolder(view, x, y, offsetX, offsetY, type));

		// dimensionne la vue
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		// AT_MOST with raw layout params requires explicit pixel sizes. With MATCH_PARENT or
		// WRAP_CONTENT, whose values are negative, the measure spec size is not meaningful.
		// getLayoutParams must also be non-null here, or this throws.
		view.measure(
				View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.AT_MOST));

		// This is only a provisional layout at the origin; onDraw lays the view out again at its
		// map position on every frame.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		// Affiche la nouvelle vue
		invalidate();
	}

	/**
	 * Supprime tous les tracés des pistes
	 */
	public void clearWays() {
		slopePainters.clear();

		liftPainters.clear();

		pathPainters.clear();

		slopeLabelPainters.clear();

		liftLabelPainters.clear();

		invalidate();
	}

	public void addDebugPoint(PointF p) {
		debugPoints.add(p);
		invalidate();
	}

	/**
	 * Ajoute les chemins associés à la carte
	 * @param way          Way à ajouter
	 * @param isLabelDrawn Vrai si le nom de la way doit être dessiné
	 * @param isSelected   Vrai si la way est en surbrillance
	 */
	public boolean addWay(Way way, boolean isLabelDrawn, boolean isSelected) {
		// Returns true only if at least one sub-path was added for a Slope or Lift with the
		// required non-null fields. Other Way types never add painters and always return false.
		boolean hasPath = false;
		final WayRepresentation wayRepresentation = way.getWayRepresentation();
		if ( wayRepresentation != null ) {
			final ArrayList<SlopePath> paths = wayRepresentation.getSubPath();
			final PointF labelPosition = wayRepresentation.getLabelPosition();
			final Float labelOrientation = wayRepresentation.getLabelOrientation();

			// Détermine si l'on va dessiner le nom de l'objet selon son état
			// ( si détecté, si c'est demandé )
			final boolean drawLabel = isLabelDrawn &&
			                          ( labelPosition != null ) &&
			                          ( labelOrientation != null ) &&
			                          ( labelPosition.x > 0 ) && ( labelPosition.y > 0 );
			// A position at 0 or below on either axis is treated as undetected, so labels on the
			// image's top or left edge are never drawn.
			if ( paths != null ) {

				if ( way instanceof Slope ) {
					final Slope slope = (Slope) way;
					// A slope with no level or name is skipped entirely, including its label.
					if ( slope.getLevel() != null ) {
						if ( slope.getName() != null ) {
							for ( SlopePath path : paths ) {
								slopePainters.add(new SlopePainter(getContext(),
										path, slope.getLevel(), slope.getName(), isSelected));
								hasPath = true;
							}
							if ( drawLabel ) {
								slopeLabelPainters.add(
										new SlopeLabelPainter(
												getContext(),
												labelPosition,
												labelOrientation,
												slope.getName(),
												slope.getLevel()));
							}
						}
					}
				} else if ( way instanceof Lift ) {
					final Lift lift = (Lift) way;
					if ( lift.getLiftType() != null && lift.getName() != null ) {
						for ( SlopePath path : paths ) {
							liftPainters.add(
									new LiftPainter(getContext(),
											path, lift.getLiftType(), lift.getName(), isSelected));
							hasPath = true;
						}
						if ( drawLabel ) {
							liftLabelPainters.add(
									new LiftLabelPainter(
											getContext(),
											labelPosition,
											labelOrientation,
											lift.getName(),
											lift.getLiftType()));
						}
					}
				}
			}
		}

		// On affiche la nouvelle vue
		invalidate();
		return hasPath;
	}


	/**
	 * Ajoute des pistes ( non de Ski )
	 *
	 * @param path  chemin associé à l'objet
	 * @param paint style de dessin associé
	 */
	public void addPath(List<PointF> path, Paint paint) {
		pathPainters.add(new PathPainter(getContext(), path, paint));

		// Affiche les pistes ajoutées
		invalidate();
	}

	/**
	 * Zoome ou dézoome la vue en prenant en compte la position du centre
	 * @param scale facteur d'échelle
	 */
	public void setScaleFromCenter(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}

	/**
	 * Spécifie la carte à afficher à partir d'une URI
	 *
	 * @param uri   URI de l'image
	 * @param level niveau associé pour la mise à l'échelle
	 */
	public void setImageUri(String uri, MapLevel level) {
		this.level = level;
		setImage(ImageSource.uri(uri));
	}

	/**
	 * Décrit la carte à afficher. Le nom du fichier doit être contenu dans
	 * le dossier assets associé à l'application
	 *
	 * @param fileName Nom du fichier dans 'assets'
	 * @param level    niveau associé pour la mise à l'échelle
	 */
	public void setImageAsset(String fileName, MapLevel level) {
		this.level = level;
		setImage(ImageSource.asset(fileName));
	}

	/**
	 * Niveau de l'image affichée
	 */
	public MapLevel getLevel() {
		return level;
	}

	/**
	 * Dessine la vue ainsi que les potentiels chemins à afficher
	 *
	 * @param canvas Toile de dessin
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if ( isReady() ) {
			// Sizes are a percentage of the source width multiplied by the current scale, so
			// strokes zoom with the map. For example, a 4000 px wide image with wayWidth 0.1 at
			// scale 0.5 gives a 2 px line.
			final float lineWidth = getSWidth() * wayWidth / 100 * getScale();
			final float labelWidth = getSWidth() * wayNameSize / 100 * getScale();

			// dessine les slopes
			for ( SlopePainter slopePainter : slopePainters ) {
				// level is only set by setImageUri or setImageAsset. Showing an image any other
				// way leaves it null and makes this throw.
				slopePainter.draw(canvas, this, level.getScale(), lineWidth);
			}
			// dessine les remontées mécaniques
			for ( LiftPainter liftPainter : liftPainters ) {
				liftPainter.draw(canvas, this, level.getScale(), lineWidth);
			}
			// dessine les chemins
			for ( PathPainter pathPainter : pathPainters ) {
				pathPainter.draw(canvas, this, level.getScale(), lineWidth);
			}

			// Dessin des points debug éventuels
			debugPointsPaint.setStrokeWidth(lineWidth);
			for ( PointF pt : debugPoints ) {
				sourceToViewCoord(pt.x, pt.y, point);
				canvas.drawCircle(point.x, point.y, lineWidth, debugPointsPaint);
			}

			// dessine les noms des slopes et remonte mécaniques si autorisé
			if ( drawWayLabel ) {
				for ( SlopeLabelPainter slopePainter : slopeLabelPainters ) {
					slopePainter.draw(canvas, this, level.getScale(), labelWidth);
				}
				for ( LiftLabelPainter liftPainter : liftLabelPainters ) {
					liftPainter.draw(canvas, this, level.getScale(), labelWidth);
				}
			}


			// parcours les marqueurs
			for ( int i = 0; i < markers.size(); i++ ) {
				final ViewHolder viewHolder = markers.get(i);
				// Vérifie si le marqueur est visible
				if ( viewHolder.view.getVisibility() == View.VISIBLE ) {
					// Marker ratios are turned into source pixels and then view pixels. Offsets
					// are fractions of the marker's own size, so -0.5 and -1 put the anchor at the
					// bottom-center.
					sourceToViewCoord(viewHolder.x * getSWidth(), viewHolder.y * getSHeight(), point);
					final int x = (int) ( point.x + viewHolder.offsetX * viewHolder.view.getWidth() );
					final int y = (int) ( point.y + viewHolder.offsetY * viewHolder.view.getHeight() );
					// The layout is refreshed here so that the bounds used by the tap hit-test
					// follow the marker as the map pans and zooms.
					viewHolder.view.layout(x, y, x + viewHolder.view.getMeasuredWidth(), y + viewHolder.view.getMeasuredHeight());
					// A detached view draws at its own origin, so the canvas is shifted to the
					// marker position and then restored.
					canvas.translate(x, y);
					viewHolder.view.draw(canvas);
					canvas.translate(-x, -y);
				}
			}
		}
	}

	/**
	 * Centre sur la zone donnée en considérant que la vue occupe le rectangle
	 * de la taille de la vue moins une certaine valeur en pixel ( limité aux
	 * bords de la vue )
	 *
	 * @param area   zone sur laquelle centrer
	 * @param offset décalage à appliquer
	 */
	public void center(RectF area, int offset) {
		if ( area != null ) {
			// Calcul l'état du zoom pour que la zone occupe une grande partie de l'affichage
			float zoomX = ( getWidth() - offset ) / area.width() / level.getScale();
			float zoomY = ( getHeight() - offset ) / area.height() / level.getScale();

			// Prend celui qui correspond le plus à une zone inclue dans les bornes
			// et limite le zoom entre le min et max et effectue le zoom
			float zoom = ( zoomX < zoomY ) ? zoomX : zoomY;
			// The clamp keeps the zoom within the limits set in onReady and onImageLoaded.
			if ( zoom < getMinScale() ) {
				zoom = getMinScale();
			} else if ( zoom > getMaxScale() ) {
				zoom = getMaxScale();
			}

			setScaleAndCenter(zoom, new PointF(area.centerX() * level.getScale(), area.centerY() * level.getScale()));
		}
	}

	/**
	 * Effectue le zoom automatique sur le chemin des remontées mécaniques et pistes ainsi
	 * que les marqueurs
	 *
	 * @param offset décalage à appliquer
	 */
	public void zoomOnMarkerAndPath(int offset) {
		center(getMarkerAndPathBounds(), offset);
	}

	/**
	 * Calcul les bornes de tous les chemins et markeurs
	 * @return Rectangle contenant n'importe quel chemin
	 */
	private RectF getMarkerAndPathBounds() {
		// récupération de l'état du rectangle occupé par
		// les pistes et les markeurs
		RectF area = null;
		// Marker ratios in the 0 to 1 range are converted to path units before the union, since
		// center treats every point in path units. It returns null when there is nothing to bound,
		// and center then does nothing.
		for ( ViewHolder viewHolder : markers ) {
			final float mx = viewHolder.x * getSWidth() / level.getScale();
			final float my = viewHolder.y * getSHeight() / level.getScale();
			if ( area == null ) {
				area = new RectF(mx, my, mx, my);
			} else {
				area.union(mx, my);
			}
		}

		// Prend en compte les points du chemin
		for ( SlopePainter slope : slopePainters ) {
			if ( slope.getPath().getPoints() != null ) {
				for ( PointF pos : slope.getPath().getPoints() ) {
					if ( area == null ) {
						area = new RectF(pos.x, pos.y, pos.x, pos.y);
					} else {
						area.union(pos.x, pos.y);
					}
				}
			}
		}
		for ( LiftPainter lift : liftPainters ) {
			if ( lift.getPath().getPoints() != null ) {
				for ( PointF pos : lift.getPath().getPoints() ) {
					if ( area == null ) {
						area = new RectF(pos.x, pos.y, pos.x, pos.y);
					} else {
						area.union(pos.x, pos.y);
					}
				}
			}
		}

		// Prend en compte les points du chemin des pistes classiques (i.e. non ski)
		for ( PathPainter path : pathPainters ) {
			for ( PointF pos : path.getPath() ) {
				if ( area == null ) {
					area = new RectF(pos.x, pos.y, pos.x, pos.y);
				} else {
					area.union(pos.x, pos.y);
				}
			}
		}
		return area;
	}

	/**
	 * Calcul le rectangle à contenir dans la vue
	 * @param pts Points à contenir
	 * @return Rectangle contenant les points ci-dessus
	 */
	public static RectF getBounds(List<PointF> pts) {
		// Returns null for an empty list.
		RectF area = null;
		for ( PointF pos : pts ) {
			if ( area == null ) {
				area = new RectF(pos.x, pos.y, pos.x, pos.y);
			} else {
				area.union(pos.x, pos.y);
			}
		}
		return area;
	}

	/**
	 * Fonction appelée lorsque la vue est prête
	 */
	@Override
	protected void onReady() {
		super.onReady();

		// The minimum scale makes the image height fill the view height. The check on getSHeight
		// avoids dividing by zero before the source size is known.
		if ( getSHeight() > 0 ) {
			// Si on est sur une borne on fixe un max scale plus élevé
			// Dans le cas contraire on laisse le max scale par défaut
			if ( ClientConfig.getInstance().isKiosk() ) {
				// The kiosk setting is read only when the view becomes ready, so later changes to
				// it do not take effect.
				setMaxScale(100);
			}
			setMinScale(getHeight() / (float) getSHeight());
		}
	}

	/**
	 * fonction appelée lorsque la vue est chargée
	 */
	@Override
	protected void onImageLoaded() {
		super.onImageLoaded();
		// Le zoom minimal est le zoom tel que l'image occupe toute la hauteur de la vue
		if ( getSHeight() > 0 ) {
			setMinScale(getHeight() / (float) getSHeight());
		}
	}

	/**
	 * Appelée lorsque la vue a une nouvelle taille
	 *
	 * @param w    Nouvelle largeur
	 * @param h    Nouvelle hauteur
	 * @param oldw Largeur précédente
	 * @param oldh Hauteur précédente
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if ( isReady() ) {
			if ( getSHeight() > 0 ) {
				// The minimum scale is recomputed because it depends on the view height.
				setMinScale(getHeight() / (float) getSHeight());
			}
		}
	}

	/**
	 * Retourne l'objet en tant que TileViewPath
	 */
	public TileViewPath getImage() {
		return this;
	}

}

/*
 * Asks the user for a service number in a modal dialog, then lists material records from
 * WfmOperacionalHomeActivity.listarAnielMaterial grouped by material name, each with a checkable
 * card. onCreate builds a scrolling master layout inside the CoordinatorLayout, binds an Icard to
 * it, and opens the prompt. The prompt's OK button adds a navigation card and calls
 * loadAnielMaterialSaldoBx. pbarCarregarGrid doubles as a busy flag that is shared by the loader
 * and the NavigationCard callback. The floating button is hidden on every resume and shown again
 * only after a list is built.
 */
package com.portal.ability;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.dto.AnielMaterialSaldoBx;
import com.portal.ability.icards.Icard;
import com.portal.ability.icards.ItemNavigation;
import com.portal.ability.icards.ItemSmallCard;
import com.portal.ability.icards.ListCard;
import com.portal.ability.icards.NavigationCard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestAnielMaterialSaldoBx;
import com.portal.ability.requests.RequestLoginLogAtividade;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

/**
 * The DENSITY_* fields are static, so the values set in onCreate are shared by every instance for
 * the life of the process.
 */
@SuppressLint("InlinedApi")
public class AnielMaterialSaldoBxListActivity extends AppCompatActivity {

	// /////////////////
	// - STATIC VARS//
	// /////////////////

	/** Armazena densidade DPI do dispositivo */
	private static int DENSITY_DPI;
	/** Armazena densidade FTF do dispositivo */
	private static int DENSITY_FTF = 0;
	/** Armazena densidade FTX do dispositivo */
	private static int DENSITY_FTX;

	// /////////////////
	// - STATIC VARS//
	// /////////////////

	/** Layout de fundo da tela */
	private LinearLayout llMaster;
	/** Animações da Activity */
	private Anim anim;
	/** Contexto da Activity */
	private Context context;
	/** Fonte padrão da tela */
	static Typeface font;

	/** carregar a massa de dados em NexusRotationCrossDrawable */
	ProgressBar pbarCarregarGrid;
	/** Lista base como elemento central */
	LinearLayout llListGrid;
	/** Instancia para os parsers dos cards */
	private Icard iCard;

	static int perfilId = 8;

	// ////////Requests///////////

	private RequestAnielMaterialSaldoBx mRequestAnielMaterialSaldoBx;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.materialsaldobx_list_activity);

		// FLAG_SECURE stops screenshots and hides the window contents in the recent-apps view when
		// the lock_print_screen resource is true.
		if(getResources().getBoolean(R.bool.lock_print_screen)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}

		setTitle(R.string.title_frota);
		// font is static and must be loaded before showGetServico, which applies it to the
		// dialog's label and input.
		font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
		context = this;
		anim = new Anim(context);

		// Either test alone passes for any density up to 240, so a 160 or 240 dpi screen gets FTX
		// 60 and FTF 3, which makes card text 12 - 3 = 9. A 320 dpi screen keeps FTF at its
		// initial 0, giving text size 12.
		DENSITY_DPI = this.getResources().getDisplayMetrics().densityDpi;
		if (DENSITY_DPI <= 160 || DENSITY_DPI <= 240) {
			DENSITY_FTX = 60;
			DENSITY_FTF = 3;
		}

		// ////////MASTER//////////

		llMaster = new LinearLayout(context);
		llMaster.setOrientation(LinearLayout.VERTICAL);
		llMaster.setBackgroundColor(Color.TRANSPARENT);
		// The padding scales with density: at 320 dpi it is 320 / 16 = 20 px on each side.
		llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
		ViewGroup.LayoutParams lpMaster = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		llMaster.setLayoutParams(lpMaster);
		// Wrapping llMaster in a ScrollView lets long card lists scroll inside the layout's
		// CoordinatorLayout.
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(lpMaster);
		scrollView.addView(llMaster);

		CoordinatorLayout mLayout = (CoordinatorLayout) findViewById(R.id.mLayuot);
		mLayout.addView(scrollView);

		((TextView) findViewById(R.id.fabLabel)).setTypeface(font);

		// ////////MASTER//////////

		iCard = new Icard(AnielMaterialSaldoBxListActivity.this, llMaster);
		// iCard has to exist before the prompt opens, because the OK handler adds the navigation
		// card to it and passes it to the loader.
		showGetServico();

	}
	
	/**
	 * Builds a non-cancelable AlertDialog with a label and a capitalised text field. Cancel hides
	 * the keyboard and closes the activity. OK either starts loading or reopens the prompt.
	 */
	void showGetServico(){
		final EditText editTextNumServ = new EditText(AnielMaterialSaldoBxListActivity.this);
		editTextNumServ.setTypeface(font);
		editTextNumServ.setTextColor(Color.BLACK);
		editTextNumServ.setGravity(Gravity.CENTER);
		editTextNumServ.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		editTextNumServ.setHint("Ex: BDN-123456789");
		final AlertDialog alertaErro = new AlertDialog.Builder(AnielMaterialSaldoBxListActivity.this).create();
		alertaErro.onWindowFocusChanged(false);
		alertaErro.setCancelable(false);
		alertaErro.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.sweetalert_dialog_background));
		// setButton2 fills the dialog's second (negative) button slot. Finishing here leaves the
		// screen, since nothing can be shown without a service number.
		alertaErro.setButton2("Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				input.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
				alertaErro.dismiss();
				finish();
			}
		});
		alertaErro.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Only the trimmed length is checked. "  AB " trims to length 2 and is rejected,
				// while " ABC" is accepted, and the untrimmed text becomes the item's id, name and
				// tag.
				if(editTextNumServ.getText().toString().trim().length() >= 3){
					NavigationCard navigationCard = new NavigationCard(AnielMaterialSaldoBxListActivity.this) {
	
						@Override
						public void OnChangeItemNavigation(ItemNavigation itemNavigation) {
							// Cards are cleared on navigation changes only when no list build is
							// running, which is the case when pbarCarregarGrid is null.
							super.OnChangeItemNavigation(itemNavigation);
	
							if (pbarCarregarGrid == null) {
								iCard.removeAllCards();
							}
	
						}
					};
					ItemNavigation itemNavigation = new ItemNavigation();
	
					itemNavigation.id = String.valueOf(editTextNumServ.getText().toString());
					itemNavigation.name = editTextNumServ.getText().toString();
					itemNavigation.tag = editTextNumServ.getText().toString();
	
					navigationCard.addItem(itemNavigation);
	
					LinearLayout navigationView1 = navigationCard.get(15);
	
					navigationView1.startAnimation(anim.getFadeIn());
	
					iCard.addNaigation(navigationView1);
	
					// The keyboard is hidden before loading, so the list is not covered by the
					// input method.
					InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					input.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
					loadAnielMaterialSaldoBx(iCard);
				}else{
					ToastUtil.showMsg(context,"Informe o número do serviço");
					// A new dialog is built, because an AlertDialog closes itself after any of its
					// buttons is pressed.
					showGetServico();
					editTextNumServ.requestFocus();
					InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					input.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});
		LinearLayout linearLayout = new LinearLayout(AnielMaterialSaldoBxListActivity.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		TextView textView = new TextView(AnielMaterialSaldoBxListActivity.this);
		textView.setPadding(30, 30, 30, 30);
		textView.setGravity(Gravity.CENTER);
		textView.setText("Número do Serviço");
		textView.setTypeface(font);
		textView.setTextColor(Color.BLACK);
		linearLayout.addView(textView);
		linearLayout.addView(editTextNumServ);
		alertaErro.setView(linearLayout);
		alertaErro.show();
		// The field is focused and the keyboard is forced open, since typing is the only action
		// the dialog asks for.
		editTextNumServ.requestFocus();
		InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		input.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);	
	}

	/**
	 * Shows a spinner, then builds a ListCard. The card holds one header per distinct nmMaterial,
	 * followed by a card for each matching record. The method then wraps the list in a ScrollView,
	 * removes the spinner and wires the floating button. The whole build runs synchronously on the
	 * calling thread.
	 */
	private void loadAnielMaterialSaldoBx(final Icard tIcard) {

		// The whole build runs only while pbarCarregarGrid is null, and the field is set back
		// to null at the end. The NavigationCard callback also clears the cards only while it is
		// null, so it never clears them during a build.
		if (pbarCarregarGrid == null) {
			pbarCarregarGrid = new ProgressBar(getApplicationContext());
			// When the SDK check passes, the default indeterminate drawable is swapped for a
			// NexusRotationCrossDrawable. The old bounds are copied over so that the spinner keeps
			// its size.
			if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
				Rect rectf = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
				pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
				pbarCarregarGrid.getIndeterminateDrawable().setBounds(rectf);
			}

			pbarCarregarGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tIcard.getBaseLinearLayout().addView(pbarCarregarGrid);
			tIcard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);

			llListGrid = new ListCard(AnielMaterialSaldoBxListActivity.this) {

			}.get(DENSITY_DPI / 2);

			ArrayList<String> removDupNmMaterial = new ArrayList<>();

			// Collects distinct material names in first-seen order with a linear scan. Names A, B,
			// A, C become A, B, C.
			for (AnielMaterialSaldoBx o : WfmOperacionalHomeActivity.listarAnielMaterial) {
				boolean addDisp = true;
				for (String idRemoveDup : removDupNmMaterial) {
					if (idRemoveDup.equals(o.nmMaterial)) {
						addDisp = false;
						break;
					}
				}
				if (addDisp) {
					removDupNmMaterial.add(o.nmMaterial);
				}
			}

			// Each distinct name gets a separator and a header, and the header shows the name as
			// both title and subtitle.
			for (String tNmMaterial : removDupNmMaterial) {
				llListGrid.addView(tIcard.addSeparateSmallCard());

				final ItemSmallCard itemSmallCard = new ItemSmallCard();
				// Text size is 12 minus the density offset: 12 on dense screens and 9 at 240 dpi
				// or below.
				itemSmallCard.sizeTitles = 12 - DENSITY_FTF;
				itemSmallCard.sizeSubTitles = 12 - DENSITY_FTF;
				itemSmallCard.title = tNmMaterial;
				itemSmallCard.subTitle = tNmMaterial;
				itemSmallCard.colorTitleInt = getResources().getColor(R.color.material_color);

				llListGrid.addView(tIcard.addListSmallHeaderH(itemSmallCard));

				// The full list is scanned again for every name, so records with the same name
				// appear together under their header in their original order.
				for (final AnielMaterialSaldoBx ocorrencia : WfmOperacionalHomeActivity.listarAnielMaterial) {
					if (tNmMaterial.equals(ocorrencia.nmMaterial)) {

						final ItemSmallCard item0 = new ItemSmallCard();
						item0.title = "S/N: " + ocorrencia.codBarra;
						item0.sizeTitles = 12 - DENSITY_FTF;
						item0.sizeSubTitles = 12 - DENSITY_FTF;
						item0.subTitle = ocorrencia.dataRequisicao;
						// Items start checked, with the checkmaterial icon as the checked image.
						item0.isChecked = true;
						item0.icoResChecked = R.mipmap.checkmaterial;

						LinearLayout cardItem = tIcard.addListSmallH3(item0);
						// Toggles the check image inside the child tagged "llTitle". Tags are
						// compared with ==, which matches only the same String instance, such as
						// an identical literal that Java interns. The tag itself holds the check
						// state: "Image" becomes "ImageChecked" with the icon set, and
						// "ImageChecked" becomes "Image" with the drawable cleared.
						cardItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LinearLayout ll = (LinearLayout) v;
								int childCount = ll.getChildCount();
								for (int i = 0; i < childCount; i++) {
									View child = ll.getChildAt(i);
									if (child.getTag() == "llTitle") {
										LinearLayout ll1 = (LinearLayout) child;
										int childCount1 = ll1.getChildCount();
										for (int i1 = 0; i1 < childCount1; i1++) {
											View child1 = ll1.getChildAt(i1);
											if (child1.getTag() == "Image") {
												ImageView img = (ImageView) child1;
												img.setAnimation(anim.getFadeIn());
												img.setImageResource(R.mipmap.checkmaterial);
												child1.setTag("ImageChecked");
											} else if (child1.getTag() == "ImageChecked") {
												ImageView img = (ImageView) child1;
												img.setAnimation(anim.getFadeOut());
												img.setImageDrawable(null);
												child1.setTag("Image");
											}
										}

									}
								}
							}
						});

						llListGrid.addView(cardItem);

						// Every record card is followed by a separator, so the last group also
						// ends with one.
						llListGrid.addView(tIcard.addSeparateSmallCard());
					}
				}

			}

			ScrollView scrollView = new ScrollView(context);
			// A FTF of 0 marks a screen above 240 dpi, which reuses the list's own layout params.
			// Lower densities fill the parent.
			if (DENSITY_FTF == 0) {
				scrollView.setLayoutParams(llListGrid.getLayoutParams());
			} else {
				scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			}

			scrollView.addView(llListGrid);

			tIcard.getBaseLinearLayout().addView(scrollView);

			// Removing the spinner and restoring the padding signals that loading is over.
			if (pbarCarregarGrid != null) {
				tIcard.getBaseLinearLayout().removeView(pbarCarregarGrid);
				llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
			}

			// Resetting the flag lets the next build run and lets the navigation callback clear
			// cards again.
			pbarCarregarGrid = null;

			llListGrid.startAnimation(anim.getSlidUpL());

			// The floating button takes the material colour. Pressing it asks for confirmation,
			// and "Sim" replaces the warning with a non-cancelable progress dialog.
			final FloatingActionButton fabList = (FloatingActionButton) findViewById(R.id.fab);
			fabList.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.material_color)));
			fabList.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new SweetAlertDialog(AnielMaterialSaldoBxListActivity.this, SweetAlertDialog.WARNING_TYPE)
							.setTitleText("Aplicar material")
							.setContentText("Você tem certeza que deseja aplicar os materiais abaixo?\n" +
									" \n" +
									"SN:88899666545\n" +
									"SN:88899666545\n" +
									"SN:88899666545\n" +
									"SN:88899666545\n" +
									"SN:88899666545\n" +
									"SN:88899666545")
							.setConfirmText("Sim")
							.setCancelText("Não")
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismissWithAnimation();
									SweetAlertDialog pDialog = new SweetAlertDialog(AnielMaterialSaldoBxListActivity.this, SweetAlertDialog.PROGRESS_TYPE);
									pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
									pDialog.setTitleText("Enviando...");
									pDialog.setCancelable(false);
									pDialog.show();
								}
							}).show();
				}
			});

			// The button and its frame are shown and raised above the scroll view, because
			// onResume hides them.
			fabList.setVisibility(View.VISIBLE);
			fabList.bringToFront();
			FrameLayout fFrm = (FrameLayout) findViewById(R.id.fabFrm);
			fFrm.setVisibility(View.VISIBLE);
			fFrm.bringToFront();


		}
	}

	/**
	 * Clears the master layout and shows a warning with the given text. OK closes this screen and
	 * opens LoginActivity. The SDK check chooses SweetAlertDialog or a plain AlertDialog, and a
	 * failure to show the plain dialog is ignored.
	 */
	private void sessaoExpirada(String tSessaoExpirada) {

		llMaster.removeAllViews();
		if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
			new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(
					getResources().getString(R.string.title_seg_logica)).setContentText(tSessaoExpirada)
					.setConfirmText(getResources().getString(R.string.txt_ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							finish();
							ActivityUtil.start(context, LoginActivity.class);
						}

					}).show();
		} else {
			final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
			alertaErro.setTitle(getResources().getString(R.string.title_seg_logica));
			alertaErro.setIcon(R.mipmap.ic_launcher);
			alertaErro.setCancelable(false);
			alertaErro.onWindowFocusChanged(false);

			alertaErro.setMessage(tSessaoExpirada);
			alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {

					finish();
					ActivityUtil.start(context, LoginActivity.class);
				}

			});
			try {
				alertaErro.show();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Works like sessaoExpirada but keeps the current views and returns to HomeActivity. Only the
	 * plain AlertDialog branch dismisses the dialog itself before finishing.
	 */
	private void periodoVazio(String tPeriodoVazio) {
		if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
			new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(
					getResources().getString(R.string.title_aviso)).setContentText(tPeriodoVazio)
					.setConfirmText(getResources().getString(R.string.txt_ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {

							finish();
							ActivityUtil.start(context, HomeActivity.class);
						}

					}).show();
		} else {
			final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
			alertaErro.setTitle(getResources().getString(R.string.title_aviso));
			alertaErro.setIcon(R.mipmap.ic_launcher);
			alertaErro.setCancelable(false);
			alertaErro.onWindowFocusChanged(false);

			alertaErro.setMessage(tPeriodoVazio);
			alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {

					alertaErro.dismiss();
					finish();
					ActivityUtil.start(context, HomeActivity.class);
				}

			});
			try {
				alertaErro.show();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Sends an activity log request with the session token. On timeout it retries with
	 * doRequestLoginLogAtividadeStatus(false) while getDoCount() is below 3. Any exception from
	 * building the request, including a null session, is swallowed.
	 */
	private void setLoginLogAtividade(int atividade) {
		try {
			new RequestLoginLogAtividade(context, LoginActivity.SessionLoginAutenticar.token, atividade) {
				@Override
				public void RequestLoginLogAtividadeTimeOut() {
					super.RequestLoginLogAtividadeTimeOut();

					if (getDoCount() < 3) {
						doRequestLoginLogAtividadeStatus(false);
					}
				}
			};
		} catch (Exception e) {

		}
	}

	/**
	 * The floating button is hidden on each resume, so it reappears only after a new list build.
	 * If either login session static is null, LoginActivity is started and this activity finishes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		FloatingActionButton fabList = (FloatingActionButton) findViewById(R.id.fab);
		fabList.setVisibility(View.GONE);
		FrameLayout fFrm = (FrameLayout) findViewById(R.id.fabFrm);
		fFrm.setVisibility(View.GONE);
		if (LoginActivity.SessionLoginAutenticar == null || LoginActivity.SessionPerfil == null) {
			ActivityUtil.start(AnielMaterialSaldoBxListActivity.this, LoginActivity.class);
			finish();
		}
	}
}

/*
 * Lists the logged-in user's notification messages and opens one when it is tapped. onCreate
 * builds a padded vertical layout inside a scroll view. If no session is stored, it sends the user
 * to LoginActivity; otherwise it starts loadMensangens and sends RequestLoginLogAtividade with
 * profile 5. loadMensangens shows a progress bar and builds a RequestMensagensNotificacao whose
 * callbacks fill a card list on success, retry on timeout and show dialogs on error statuses.
 * Tapping a card reports it as read once and opens InformativoVisualizarActivity with its title,
 * date and HTML text; back navigation and destruction cancel the pending request.
 */
package com.portal.ability;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.dto.Mensagens;
import com.portal.ability.dto.Status;
import com.portal.ability.icards.Icard;
import com.portal.ability.icards.ItemSmallCard;
import com.portal.ability.icards.ListCard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestLoginLogAtividade;
import com.portal.ability.requests.RequestMensagensNotificacao;
import com.portal.ability.requests.RequestMensagensStatusNotificacao;
import com.portal.ability.utils.Anim;

import java.util.ArrayList;

public class InformativoNotificacaoActivity extends Activity {

	/**
	 * Profile id that onCreate passes to setLoginLogAtividade.
	 */
	static int perfilId = 5;
	// Densidade de pixeis
	private static int DENSITY_DPI;
	/**
	 * Static scale values set from the density in onCreate. Above 240 dpi neither branch assigns
	 * them, so they keep their previous value, which is 0 until a lower-density run sets them.
	 */
	private static int DENSITY_FTX;
	private static int DENSITY_FTF;
	private static int META_DIAS_TRAB = 23;
	static Typeface font;
	private Context context;
	private LinearLayout llMaster; // Layout geral
	LinearLayout llListGrid; // Layout dentro do layout master que exibe os
								// grids ADSL
	ProgressBar pbarCarregarGrid; // Progress Bar
	private RequestMensagensNotificacao mRequestMensagens;
	private Anim anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.informativo_activity);

		if (getResources().getBoolean(R.bool.lock_print_screen)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		this.setTitle(R.string.title_inforamtivo);
		DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;
		// Both branches give the same values, so up to 240 dpi card text size is 12 - 3 = 9. Above
		// 240 dpi on a first run it is 12 - 0 = 12.
		if (DENSITY_DPI <= 160) {
			DENSITY_FTX = 60;
			DENSITY_FTF = 3;
		} else if (DENSITY_DPI <= 240) {
			DENSITY_FTX = 60;
			DENSITY_FTF = 3;
		}

		font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");

		context = this;
		anim = new Anim(context);

		llMaster = new LinearLayout(context);
		llMaster.setOrientation(LinearLayout.VERTICAL);
		llMaster.setBackgroundColor(Color.TRANSPARENT);

		// Padding is a sixteenth of the density on every side, for example 10 px at 160 dpi or 30
		// px at 480 dpi.
		llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16,
				DENSITY_DPI / 16, DENSITY_DPI / 16);

		// Layout master relativo
		RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.mLayuot);

		ScrollView scroll_area = new ScrollView(context);
		scroll_area.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		scroll_area.addView(llMaster);

		mLayout.addView(scroll_area);

		// The card helper is built on llMaster, so everything loadMensangens adds ends up inside
		// the scroll view.
		final Icard mIcard = new Icard(InformativoNotificacaoActivity.this,
				llMaster);

		// Both static session fields must be set, because the requests below read the token.
		// Otherwise the user goes to login and this activity closes without loading anything.
		if (LoginActivity.SessionLoginAutenticar == null
				|| LoginActivity.SessionPerfil == null) {
			ActivityUtil.start(InformativoNotificacaoActivity.this,
					LoginActivity.class);
			InformativoNotificacaoActivity.this.finish();
		} else {
			loadMensangens(mIcard, LoginActivity.SessionLoginAutenticar.token);
			setLoginLogAtividade(perfilId);
		}

	}

	/** Mensagens */
	@SuppressLint("CutPasteId")
	private void loadMensangens(final Icard mIcard, final String token) {

		// Runs only while no progress bar exists; the success handler sets the field back to null
		// once the list is shown.
		if (pbarCarregarGrid == null) {

			// progress bar
			pbarCarregarGrid = new ProgressBar(getApplicationContext());
			pbarCarregarGrid = new ProgressBar(getApplicationContext());
			// The default drawable's bounds are saved and applied to the replacement drawable, so
			// the spinner keeps its original size.
			Rect progressBarDimensionsContas = pbarCarregarGrid
					.getIndeterminateDrawable().getBounds();
			pbarCarregarGrid
					.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(
							getApplicationContext()).build());
			pbarCarregarGrid.getIndeterminateDrawable().setBounds(
					progressBarDimensionsContas);
			android.view.ViewGroup.LayoutParams layoutParamsContas = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pbarCarregarGrid.setLayoutParams(layoutParamsContas);
			mIcard.getBaseLinearLayout().addView(pbarCarregarGrid);
			mIcard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);
			// progress bar

			final ListCard listcard = new ListCard(
					InformativoNotificacaoActivity.this) {
			};

			// Reads the token from the session rather than from the parameter; the parameter is
			// used only for the read-status request in the click handler.
			mRequestMensagens = new RequestMensagensNotificacao(context,
					LoginActivity.SessionLoginAutenticar.token) {
				@Override
				public void RequestMensagensSuccess(
						ArrayList<Mensagens> mensagensList) {
					super.RequestMensagensSuccess(mensagensList);

					// The list container is built from half the density, for example 80 at 160
					// dpi.
					llListGrid = listcard.get(DENSITY_DPI / 2);

					for (Mensagens data : mensagensList) {
						ItemSmallCard mItemSmallCard = new ItemSmallCard();
						mItemSmallCard.id = data.idSatcInfoMsg;
						mItemSmallCard.title = data.msgCabecalho;
						mItemSmallCard.text = data.msgTexto;
						mItemSmallCard.sizeTitles = 12 - DENSITY_FTF;
						mItemSmallCard.sizeSubTitles = 12 - DENSITY_FTF;
						mItemSmallCard.subTitle = data.dataMsg;

						// Carries the server's read flag so the click handler can tell whether the
						// message still has to be reported as read.
						mItemSmallCard.isChecked = data.msgLida;

						mItemSmallCard.setOnClickListener(new View.OnClickListener() {
							// Expects the clicked view's tag to be its ItemSmallCard and a child
							// view tagged "Image"; the cast fails otherwise. The icon switches to
							// the viewed image on every click.
							@Override
							public void onClick(View v) {
								((ImageView) v.findViewWithTag("Image"))
										.setImageResource(R.mipmap.informativo_view_32);

								// Only the first click on an unread message builds the status
								// request. Setting isChecked afterwards keeps later clicks from
								// sending it again.
								if (!((ItemSmallCard) v.getTag()).isChecked) {
									new RequestMensagensStatusNotificacao(
											InformativoNotificacaoActivity.this.context, token,
											((ItemSmallCard) v.getTag()).id) {
									};
									((ItemSmallCard) v.getTag()).isChecked = true;
								}

								// The viewer reads these three extras; subTitle carries the date
								// string exactly as the server sent it.
								Intent mIntentArquivosBrowser = new Intent(
										InformativoNotificacaoActivity.this,
										InformativoVisualizarActivity.class);
								mIntentArquivosBrowser
										.putExtra(
												"titulo",
												((ItemSmallCard) v.getTag()).title);
								// FIXME: modificar a data para uma data
								// inteligivel
								mIntentArquivosBrowser
										.putExtra(
												"data",
												((ItemSmallCard) v.getTag()).subTitle);
								mIntentArquivosBrowser
										.putExtra(
												"TextoHtml",
												((ItemSmallCard) v.getTag()).text);
								startActivity(mIntentArquivosBrowser);
							}
						});

						// Adiciona o grid mensagens
						llListGrid.addView(mIcard.addListSmallH1(mItemSmallCard));
						// Adicionar uma linha divisória
						llListGrid.addView(mIcard.addSeparateSmallCard1());
					}

					// Wraps the filled list in its own scroll view before adding it to the card's
					// base layout.
					ScrollView scroll_area = new ScrollView(InformativoNotificacaoActivity.this.context);

					// Se a densidade do dispositivo for maior que 240 dpi, o
					// layout scroll receberá o mesmo Layot parents do grid de
					// atividades
					if (DENSITY_FTF == 0) {
						scroll_area.setLayoutParams(llListGrid
								.getLayoutParams());
					} else {
						scroll_area.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
					}

					scroll_area.addView(llListGrid);

					mIcard.getBaseLinearLayout().addView(scroll_area);

					// progress bar
					if (pbarCarregarGrid != null) {
						pbarCarregarGrid.startAnimation(anim.getFadeOut());
						mIcard.getBaseLinearLayout().removeView(
								pbarCarregarGrid);
					}
					pbarCarregarGrid = null;
					// progress bar

					llListGrid.startAnimation(anim.getSlidUpL());

				}

				@Override
				public void RequestMensagensProgress(int totalBytesRead,
						int percentage) {
					super.RequestMensagensProgress(totalBytesRead, percentage);
				}

				@Override
				public void RequestMensagensTimeOut() {
					super.RequestMensagensTimeOut();
					// Retries the same request while getDoCount is below 3. After that the
					// activity closes and a toast asks the user to try again later.
					if (this.getDoCount() < 3) {
						doRequestMensagens(false);
					} else {
						InformativoNotificacaoActivity.this.finish();
						ToastUtil
								.showMsg(InformativoNotificacaoActivity.this.getApplicationContext(),
										"Por favor, tente novamente mais tarde.");
					}
				}

				@Override
				public void RequestMensagensStatus(Status mStatus) {
					super.RequestMensagensStatus(mStatus);

					// Status code 3 shows the empty-period dialog and removes the spinner, and
					// code 2 treats the session as expired. Other statuses and non-error responses
					// change nothing here.
					if (mStatus.isErro && mStatus.statusCode == 3) {
						periodoVazio(mStatus.msgErro);
						// progress bar
						pbarCarregarGrid
								.startAnimation(anim.getFadeOut());
						mIcard.getBaseLinearLayout().removeView(
								pbarCarregarGrid);
						pbarCarregarGrid = null;
						// progress bar
					} else if (mStatus.isErro && mStatus.statusCode == 2) {
						sessaoExpirada(mStatus.msgErro);
					}
				}

			};
		}

	}

	/**
	 * Sessão expirada
	 */
	private void sessaoExpirada(String msg) {
		// Clears the message area first so no list stays visible behind the non-cancelable dialog.
		// Its OK button closes this activity and opens login.
		llMaster.removeAllViews();
		Builder b = new Builder(InformativoNotificacaoActivity.this);
		AlertDialog alertaErroSesao = b.create();
		alertaErroSesao.setTitle("Segurança lógica");
		alertaErroSesao.setIcon(R.mipmap.ic_launcher);
		alertaErroSesao.setCancelable(false);
		alertaErroSesao.onWindowFocusChanged(false);
		alertaErroSesao.setMessage(msg);
		alertaErroSesao.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				InformativoNotificacaoActivity.this.finish();
				ActivityUtil.start(InformativoNotificacaoActivity.this,
						LoginActivity.class);

			}
		});
		// Exceptions from show are caught and dropped, leaving the activity open without the
		// dialog.
		try {
			alertaErroSesao.show();
		} catch (Exception e) {
		}
	}

	/** Periodo Vazio */
	private void periodoVazio(String msg) {
		// Non-cancelable notice; OK dismisses it and closes this activity.
		Builder b = new Builder(InformativoNotificacaoActivity.this);
		final AlertDialog alertaErro = b.create();
		alertaErro.setTitle("Aviso");
		alertaErro.setIcon(R.mipmap.ic_launcher);
		alertaErro.setCancelable(false);
		alertaErro.onWindowFocusChanged(false);
		alertaErro.setMessage(msg);
		alertaErro.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				alertaErro.dismiss();
				InformativoNotificacaoActivity.this.finish();
			}
		});
		try {
			alertaErro.show();
		} catch (Exception e) {
		}

	}

	/**
	 * Sends the profile visit log with the session token. On timeout it retries while getDoCount
	 * is below 3 and then stops without telling the user. Any exception while building the request
	 * is ignored.
	 */
	private void setLoginLogAtividade(int idPerfil) {
		try {
			new RequestLoginLogAtividade(context,
					LoginActivity.SessionLoginAutenticar.token, idPerfil) {
				@Override
				public void RequestLoginLogAtividadeTimeOut() {
					super.RequestLoginLogAtividadeTimeOut();
					if (getDoCount() < 3)
						doRequestLoginLogAtividadeStatus(false);
				}
			};

		} catch (Exception e) {
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// mRequestMensagens stays null when onCreate redirected to login, hence the check.
		// HomeActivity starts after the default back handling has finished this activity.
		if (mRequestMensagens != null) {
			mRequestMensagens.cancelTask();
		}

		ActivityUtil.start(InformativoNotificacaoActivity.this,
				HomeActivity.class);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending message request before teardown; onBackPressed may already have
		// cancelled it.
		if (mRequestMensagens != null) {
			mRequestMensagens.cancelTask();
		}
		super.onDestroy();
	}

}

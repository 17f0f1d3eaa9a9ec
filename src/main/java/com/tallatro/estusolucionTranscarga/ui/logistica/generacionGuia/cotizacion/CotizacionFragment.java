/*
 * Collects piece count, weight and declared value, plus an optional corporate client code typed or
 * scanned as a QR code, and turns them into a Cotizacion stored in the activity-scoped
 * GenerarGuiaViewModel before replacing itself with DiscountFragment. Next either fetches the
 * client, whose observer then fetches the tariff, or fetches the tariff directly; the tariff
 * observer builds the Cotizacion and navigates. Offline, the Cotizacion is built locally without a
 * tariff. A second activity-scoped view model supplies extra values (ValorAdicional) shown in a
 * recycler. The blCliente and blTariff flags, re-armed in onStart, make the first null each
 * observer sees silent.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.cotizacion;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.tallatro.estusolucionTranscarga.R;
import com.tallatro.estusolucionTranscarga.databinding.FragmentCotizacionBinding;
import com.tallatro.estusolucionTranscarga.modelos.Cotizacion;
import com.tallatro.estusolucionTranscarga.modelos.ValorAdicional;
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.GenerarGuiaViewModel;
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.GenerarGuiaViewModelFactory;
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.adapter.ScanResultListener;
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.calcular_peso.CalcularPesoFragment;
import com.tallatro.estusolucionTranscarga.utilidades.NetworkUtilsKt;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;


public class CotizacionFragment extends Fragment implements ScanResultListener {

    /**
     * Shared with the activity, so city, product, shipping type, client, tariff and the chosen
     * extra values outlive this fragment's view.
     */
    private GenerarGuiaViewModel mViewModel;
    private ValoresAdicionalesViewModel valoresAdicionalesViewModel;
    /**
     * Shown before each tariff fetch and cancelled by the tariff observer on both success and
     * failure.
     */
    private ProgressDialog mProgress;
    private IntentIntegrator qrScan;
    /**
     * Valid only between onCreateView and onDestroyView, where it is set to null.
     */
    private FragmentCotizacionBinding binding;
    /**
     * While true, the next null client is swallowed instead of showing the "Cliente invalido."
     * toast.
     */
    private boolean blCliente;
    /**
     * While true, the next null tariff is swallowed instead of showing the retry toast.
     */
    private boolean blTariff;

    public static CotizacionFragment newInstance() {
        return new CotizacionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both providers use requireActivity(), so other fragments of the same activity get the
        // same instances.
        mViewModel = new ViewModelProvider(requireActivity(), new GenerarGuiaViewModelFactory()).get(GenerarGuiaViewModel.class);
        valoresAdicionalesViewModel = new ViewModelProvider(requireActivity()).get(ValoresAdicionalesViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCotizacionBinding.inflate(getLayoutInflater());

        // City, product and shipping type are read with getValue() and no null check, so they must
        // already be set before this view is created.
        valoresAdicionalesViewModel.fetchValoresAdicionalesItems(
                mViewModel.getCity().getValue().getStrCodCiuDe(),
                mViewModel.getProduct().getValue().getIntCodPrd(),
                mViewModel.getShippingType().getValue().getIntCodTienv(),
                mViewModel.getCity().getValue().getStrOficina()
        );

        // A selection kept in mViewModel from an earlier visit is rebuilt here; the first callback
        // hides the section and the second writes the adapter's current list back to mViewModel so
        // it survives the view.
        if (!mViewModel.valoresAdicionales.isEmpty()) {
            final ValoresAdicionalesRecyclerAdapter adapter = new ValoresAdicionalesRecyclerAdapter(mViewModel.valoresAdicionales, () -> {
               binding.valoresAdicionalesSection.setVisibility(View.GONE);
               return null;
            }, valores -> {
               mViewModel.valoresAdicionales = valores;
               return null;
            });

            binding.valoresAdicionalesSection.setVisibility(View.VISIBLE);
            binding.valoresAdicionalesRecycler.setAdapter(adapter);
        }

        mProgress = new ProgressDialog(requireContext());
        mProgress.setMessage("Cargando");
        mProgress.setCancelable(false);
        blCliente = true;
        blTariff = true;

        // Observa el valor de peso para actualizar la información del editText
        mViewModel.peso.observe(getViewLifecycleOwner(), peso -> {
            // Zero means no pending weight, so resetting to 0 after filling both fields stops the
            // same value from refilling them when the observer attaches again.
            if (peso != 0) {
                binding.editWeight.setText(String.valueOf(peso));
                binding.editCount.setText(String.valueOf(mViewModel.datostotalesPiezas.getCantidadPiezas()));
                mViewModel.peso.setValue(0); //resetear valor
            }
        });

        binding.editCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty result means the count is accepted; otherwise it is the maximum
                // allowed, e.g. "10" is put into the error_cantidad_maxima text and Next is
                // disabled until the count is accepted.
                final String cantidadMaxima = mViewModel.verificarCantidad(s.toString());

                if (cantidadMaxima.isEmpty()) {
                    binding.tilCantidad.setError("");
                    binding.errorCantidad.setVisibility(View.GONE);
                    binding.btnNext.setEnabled(true);

                } else {
                    binding.tilCantidad.setError("error");
                    binding.errorCantidad.setText(requireContext().getString(R.string.error_cantidad_maxima, cantidadMaxima));
                    binding.errorCantidad.setVisibility(View.VISIBLE);
                    binding.btnNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        valoresAdicionalesViewModel.getAgregarValorEvent().observe(getViewLifecycleOwner(), event -> {
            final ValorAdicional valorAdicional = event.getContentIfNotHandled();
            // Null content is skipped, so nothing is added for an event whose value was already
            // taken.
            if (valorAdicional != null) {
                final ValoresAdicionalesRecyclerAdapter adapter = (ValoresAdicionalesRecyclerAdapter) binding.valoresAdicionalesRecycler.getAdapter();
                if (adapter != null) {
                    // The section is GONE while the list is empty, so it is shown again before the
                    // first item is added.
                    if (adapter.getItemCount() == 0) {
                        binding.valoresAdicionalesSection.setVisibility(View.VISIBLE);
                    }

                    adapter.addValorAdicional(valorAdicional);
                } else {
                    // No adapter exists when nothing was selected at view creation; a new list is
                    // started, stored in mViewModel and given to a fresh adapter with the same two
                    // callbacks as above.
                    final ArrayList<ValorAdicional> valoresAdicionales = new ArrayList<>();
                    valoresAdicionales.add(valorAdicional);
                    mViewModel.valoresAdicionales = valoresAdicionales;

                    final ValoresAdicionalesRecyclerAdapter nuevoAdapter = new ValoresAdicionalesRecyclerAdapter(valoresAdicionales, () -> {
                        binding.valoresAdicionalesSection.setVisibility(View.GONE);
                        return null;
                    }, valores -> {
                        mViewModel.valoresAdicionales = valores;
                        return null;
                    });

                    binding.valoresAdicionalesSection.setVisibility(View.VISIBLE);
                    binding.valoresAdicionalesRecycler.setAdapter(nuevoAdapter);
                }
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupButtons must run before setupRecogida, so the checked listener already exists when
        // setupRecogida checks the corporate box.
        setupButtons();
        setupClient();
        setupFormatValues();
        setupScan();
        setupTariff();
        setupRecogida();
    }

    private void setupRecogida() {
        // With a pickup set, the client is fixed to its code: checking the box fires the listener
        // from setupButtons, which shows the code field online or unchecks the box offline, and
        // the box, scan button and field are then locked.
        if (mViewModel.getRecogida().getValue() != null) {
            binding.btnCorporative.setChecked(true);
            binding.btnCorporative.setEnabled(false);
            binding.btnScanClient.setVisibility(View.GONE);
            binding.editCorporative.setText(String.valueOf(mViewModel.getRecogida().getValue().getCodCli()));
            binding.editCorporative.setEnabled(false);
        }
    }

    private void setupTariff() {
        mViewModel.getTariff().observe(getViewLifecycleOwner(), tarifa -> {
            if (tarifa == null) {
                cancelLoad();
                // Every tariff null hides the dialog, but only a null arriving after the onStart
                // one is reported.
                if (!blTariff) {
                    Toast.makeText(requireContext(), "Vuelva a intentarlo o reporte al admin.", Toast.LENGTH_LONG).show();
                } else {
                    // The null tariff set in each onStart only clears the flag.
                    // Later nulls come from a failed fetch and show the message.
                    blTariff = false;
                }

                return;
            }

            cancelLoad();

            // Weight text "12 kg" gives 12 through split(" ")[0], and declared text "1,500,000"
            // gives 1500000 once commas and dots are removed.
            final Cotizacion auxCoti;
            if (mViewModel.getClient().getValue() == null) {
                auxCoti = new Cotizacion(
                        Integer.parseInt(Objects.requireNonNull(binding.editWeight.getText()).toString().split(" ")[0]),
                        Integer.parseInt(Objects.requireNonNull(binding.editCount.getText()).toString()),
                        Integer.parseInt(Objects.requireNonNull(binding.editDeclarado.getText()).toString().replaceAll("[,.]", ""))
                        , false, 0);
            } else auxCoti = new Cotizacion(
                    Integer.parseInt(Objects.requireNonNull(binding.editWeight.getText()).toString().split(" ")[0]),
                    Integer.parseInt(Objects.requireNonNull(binding.editCount.getText()).toString()),
                    Integer.parseInt(Objects.requireNonNull(binding.editDeclarado.getText()).toString().replaceAll("[,.]", ""))
                    , mViewModel.getClient().getValue().getIntCorp() == 1, 0);

            mViewModel.setCotizacion(auxCoti);
            navigateToDiscountFragment();
        });
    }

    /**
     * Added to the back stack so Back returns here, where onStart clears client and tariff again.
     */
    private void navigateToDiscountFragment() {
        final DiscountFragment fragment = DiscountFragment.newInstance();
        final FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void setupClient() {
        mViewModel.getClient().observe(getViewLifecycleOwner(), cliente -> {
            // A null after the one set in onStart is reported as an invalid client.
            if (cliente == null) {
                if (!blCliente) {
                    Toast.makeText(requireContext(), "Cliente invalido.", Toast.LENGTH_SHORT).show();
                } else {
                    blCliente = false;
                }
                return;
            }

            // A client code of -1 is treated as inactive and stops the flow before any tariff
            // fetch.
            if (cliente.getIntCodCli() == -1) {
                Toast.makeText(requireContext(), "Cliente inactivo.", Toast.LENGTH_SHORT).show();
                return;
            }

            binding.editCorporative.setText(String.valueOf(cliente.getIntCodCli()));

            // Same request as the direct fetch in setupButtons, except the found client's code is
            // sent instead of 0; the tariff observer continues from here.
            mProgress.show();
            mViewModel.fetchTariff(mViewModel.getCity().getValue(), "BOG", "CO", "CO"
                    , Objects.requireNonNull(mViewModel.getProduct().getValue()).getIntCodPrd()
                    , Objects.requireNonNull(mViewModel.getShippingType().getValue()).getIntCodTienv()
                    , Objects.requireNonNull(binding.editWeight.getText()).toString().split(" ")[0] //peso real
                    , Objects.requireNonNull(binding.editDeclarado.getText()).toString().replaceAll("[,.]", "") //valor pieza
                    , Objects.requireNonNull(binding.editDeclarado.getText()).toString().replaceAll("[,.]", "") //valor pieza bd
                    , "0" //valor recaudo
                    , Objects.requireNonNull(binding.editCount.getText()).toString() //cantidad
                    , cliente.getIntCodCli()); //cliente
        });
    }

    private void cancelLoad() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }
    }

    private void setupButtons() {
        binding.btnNext.setOnClickListener(view -> {
            // validateFields returns true when input is incomplete and has already shown a toast.
            if (validateFields(0)) return;

            // With a corporate code the flow continues in the client observer, which fetches the
            // tariff once the client is known.
            if (binding.btnCorporative.isChecked() && !Objects.requireNonNull(binding.editCorporative.getText()).toString().isEmpty()) {
                mViewModel.fetchClient(binding.editCorporative.getText().toString().trim());
            } else {
                if (NetworkUtilsKt.isInternetConnectionAvailable(requireContext())) {
                    mProgress.show();
                    mViewModel.fetchTariff(mViewModel.getCity().getValue(), "BOG", "CO", "CO"
                            , Objects.requireNonNull(mViewModel.getProduct().getValue()).getIntCodPrd()
                            , Objects.requireNonNull(mViewModel.getShippingType().getValue()).getIntCodTienv()
                            , Objects.requireNonNull(binding.editWeight.getText()).toString().split(" ")[0] //peso real
                            , Objects.requireNonNull(binding.editDeclarado.getText()).toString().replaceAll("[,.]", "") //valor pieza
                            , Objects.requireNonNull(binding.editDeclarado.getText()).toString().replaceAll("[,.]", "") //valor pieza bd
                            , "0" //valor recaudo
                            , Objects.requireNonNull(binding.editCount.getText()).toString() //cantidad
                            , 0); //cliente
                } else {
                    // Offline no tariff can be fetched, so the quotation is built from the fields;
                    // the corporate flag is true only if a client with getIntCorp() equal to 1 is
                    // currently held.
                    mViewModel.setCotizacion(new Cotizacion(
                            Integer.parseInt(Objects.requireNonNull(binding.editWeight.getText()).toString().split(" ")[0]),
                            Integer.parseInt(Objects.requireNonNull(binding.editCount.getText()).toString()),
                            Integer.parseInt(Objects.requireNonNull(binding.editDeclarado.getText()).toString().replaceAll("[,.]", ""))
                            , mViewModel.getClient().getValue() != null && mViewModel.getClient().getValue().getIntCorp() == 1, 0));
                    navigateToDiscountFragment();
                }
            }
        });

        binding.btnCorporative.setOnCheckedChangeListener((compoundButton, check) -> {
            if (check) {
                // Offline, the box is unchecked again, which re-enters this listener with false
                // and hides the field.
                if (NetworkUtilsKt.isInternetConnectionAvailable(requireContext())) {
                    showCorporativeField();
                } else {
                    binding.btnCorporative.setChecked(false);
                    Toast.makeText(requireContext(), "No hay conexión a internet", Toast.LENGTH_SHORT).show();
                }
            } else {
                binding.fieldCorporative.setVisibility(View.GONE);
            }
        });

        // Btn Acceder a pantalla de cálculo de peso
        binding.pesoInputLayout.setEndIconOnClickListener(view -> {
            final CalcularPesoFragment fragment = new CalcularPesoFragment();
            final FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        });

        // The extra-values button appears only after a Success result; this observer never hides
        // it again.
        valoresAdicionalesViewModel.getValoresAdicionalesItems().observe(getViewLifecycleOwner(), result -> {
            if (result != null && result instanceof ValoresAdicionalesResult.Success) {
                binding.botonValoresAdicionales.setVisibility(View.VISIBLE);
                binding.botonValoresAdicionales.setOnClickListener(view -> {
                    final ValoresAdicionalesBottomSheet bottomSheetFragment = new ValoresAdicionalesBottomSheet();
                    bottomSheetFragment.show(getParentFragmentManager(), "ValoresAdicionalesBottomSheet");
                });
            }
        });
    }

    private void setupScan() {
        // The scanner is started with the activity, limited to QR codes; its result comes back
        // through onScanResult.
        qrScan = new IntentIntegrator(requireActivity());
        qrScan.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        binding.btnScanClient.setOnClickListener(view -> {
            // Case 1 skips the corporate-code check, because the code comes from the scan.
            if (validateFields(1)) return;
            qrScan.initiateScan();
        });
    }

    /**
     * Returns true when any of count, weight or declared value is blank, or, for cases other than
     * 1, when the corporate box is checked with an empty code.
     */
    private boolean validateFields(int intCase) {
        if (Objects.requireNonNull(binding.editCount.getText()).toString().trim().isEmpty()
                || Objects.requireNonNull(binding.editWeight.getText()).toString().trim().isEmpty()
                || Objects.requireNonNull(binding.editDeclarado.getText()).toString().trim().isEmpty()) {
            Toast.makeText(requireContext(), "Uno o más campos están incompletos.", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            if (intCase != 1) {
                if (binding.btnCorporative.isChecked() && Objects.requireNonNull(binding.editCorporative.getText()).toString().isEmpty()) {
                    Toast.makeText(requireContext(), "Digite codigo o documento.", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
            return false;
        }
    }

    private void setupFormatValues() {
        binding.editDeclarado.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Verificar que el texto no este vacio
                if (!s.toString().isEmpty()) {
                    // evitar bucles de eventos
                    binding.editDeclarado.removeTextChangedListener(this);

                    // Obtener valor sin caracteres especiales
                    String numeroSinFormato = s.toString().replaceAll("[,.]", "");
                    String numeroFormateado;
                    try {
                        long numero = Long.parseLong(numeroSinFormato);
                        numeroFormateado = NumberFormat.getInstance().format(numero);
                        // Establecer el nuevo valor en el EditText
                        binding.editDeclarado.setText(numeroFormateado);
                        // Mover el cursor al final del texto
                        binding.editDeclarado.setSelection(numeroFormateado.length());

                    } catch (NumberFormatException e) {
                        binding.editDeclarado.setText(s.toString());
                    }

                    // Restaurar el TextWatcher
                    binding.editDeclarado.addTextChangedListener(this);
                }
            }
        });

        binding.editWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "12" becomes "12 kg" with the cursor placed after "12", before the
                // suffix, so further digits go into the number.
                if (!s.toString().isEmpty()) {
                    // evitar bucles de eventos
                    binding.editWeight.removeTextChangedListener(this);

                    // Obtener valor sin el sufijo " kg"
                    String cadenaSinSufijo = s.toString().replaceAll(" kg", "");
                    // When only the suffix is left, the field is cleared instead of showing " kg"
                    // alone.
                    String resultado = cadenaSinSufijo.isEmpty() ? "" : cadenaSinSufijo + " kg";
                    binding.editWeight.setText(resultado);
                    binding.editWeight.setSelection(cadenaSinSufijo.length());
                    // Restaurar el TextWatcher
                    binding.editWeight.addTextChangedListener(this);
                }
            }
        });
    }

    @Override
    public void onScanResult(int requestCode, int resultCode, Intent data) {
        // A null result means the activity result was not from the scanner, and null contents
        // means no code was read.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(requireContext(), "No hay resultados", Toast.LENGTH_LONG).show();
            } else {
                String text = result.getContents();
                try {
                    // Parsing only checks that the code is a whole number in int range, e.g.
                    // "12345" passes and "ABC" does not; the result then reaches the client
                    // observer.
                    Integer.parseInt(text);
                    mViewModel.fetchClient(text);
                } catch (NumberFormatException e) {
                    Toast.makeText(requireContext(), "Documento no valido", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The binding is dropped here, so observers tied to the view lifecycle must not run after
        // this point.
        binding = null;
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }

        // Resetting the extra-values view model makes the next view start from a fresh fetch in
        // onCreateView.
        valoresAdicionalesViewModel.reset();
    }


    @Override
    public void onStart() {
        super.onStart();


        // LiveData hands its last value to observers when the view becomes started, so a tariff or
        // client kept from an earlier visit would rebuild the quotation and navigate again on
        // return from the back stack. Setting both to null here means the observers first see null
        // instead, and re-arming both flags passes over that null on every start, also on return
        // from the scanner or from the background.
        blCliente = true;
        blTariff = true;
        mViewModel.setTariff(null);
        mViewModel.setClient(null);

    }

    /**
     * Only called while online; hiding happens in the checked listener when the box is cleared.
     */
    private void showCorporativeField() {
        binding.fieldCorporative.setVisibility(View.VISIBLE);
    }
}
